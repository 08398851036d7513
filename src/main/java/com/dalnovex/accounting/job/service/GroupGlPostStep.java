/*
 * Rolls pending GL post rows into GlMultGroup totals and marks the underlying detail rows as
 * posted. The batch framework pages GlPost rows by key range through getPageList, which uses the
 * segment bounds and the conditions from acSegmentConditionMap. beforeSegment puts the run date in
 * the step context, and writeChunk reads it from there. For each paged row, writeChunk adds its
 * amount and counts into a group keyed by fifteen fields. It also loads that row's detail records
 * through buildBsGlPosts. Once the whole chunk is aggregated, it inserts the groups and then
 * updates the detail records to status "P".
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.dbmodel.GlMultGroup;
import com.dalnovex.accounting.dbmodel.GlPost;
import com.dalnovex.accounting.engine.dao.impl.GlMultGroupDao;
import com.dalnovex.accounting.engine.dao.impl.GlPostDao;
import com.dalnovex.accounting.job.base.AcSegmentConditionMap;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.comet.batch.exception.BatchException;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.Segment;
import com.dalnovex.comet.batch.model.StepContext;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("groupGlPostStep")
public class GroupGlPostStep extends BaseSegmentStep<GlPost, GlPost> {

    private static final Logger logger = LoggerFactory.getLogger(GroupGlPostStep.class);

    @Resource
    private GlStor glStor;
    @Resource
    private GlPostDao glPostDao;
    @Resource
    private GlMultGroupDao glMultGroupDao;
    @Resource
    private AcSegmentConditionMap acSegmentConditionMap;

    @Override
    public boolean needShareNodeList(PartitionContext partitionContext, String centerId) {
        // The answer depends only on the current GL run date; the partition and centre arguments
        // are not used.
        return glPostDao.checkForGroupGlPostStep(glStor.getGlSystem().getRunDate());
    }

    @Override
    public void getSegmentCondMap(PartitionContext partitionParam, Map<String, Object> map) {
        acSegmentConditionMap.setSegmentConditionMap(partitionParam, map);
    }

    @Override
    public List<Segment> getSubSegmentList(StepContext stepContext) {
        // The step's own segment is reused as its only sub-segment; a null segment yields an empty
        // list, leaving nothing to page.
        Segment segment = stepContext.getSegment();
        if (Objects.isNull(segment)) {
            return new ArrayList<>();
        } else {
            List<Segment> segments = new ArrayList<>();
            segments.add(segment);
            return segments;
        }
    }

    /**
     * The page query takes the sub-segment start and end on the partition key field, plus the
     * segment conditions. Any failure is rethrown as a BatchException that carries only the
     * message text.
     */
    public List<GlPost> getPageList(StepContext stepContext) {
        logger.info("getPageList dataLocation[{}]", stepContext.getDataLocation().toString());
        Segment subSegment = stepContext.getSubSegment();
        try {
            Map<String, Object> map = new HashMap<>(4);
            map.put("cometStart", subSegment.getSegmentStart());
            map.put("cometEnd", subSegment.getSegmentEnd());
            map.put("cometKeyField", stepContext.getPartitionParam().getKeyField());
            map.put("cometSqlType", "page");
            getSegmentCondMap(stepContext, map);
            logger.debug("getPageList查询传入参数 [{}]", map.toString());

            return glPostDao.selectList("selectGlPostOfStatusStepPageSize", map);
        } catch (Exception e) {
            logger.error("分段执行异常{},{}", e.getMessage(), e);
            throw new BatchException("批量执行错误！错误信息：" + e.getMessage());
        }
    }

    @Override
    public void beforeSegment(StepContext stepContext) {
        // Storing the date here lets writeChunk use one run date for every chunk of the segment,
        // including the group index sequence.
        Date runDate = glStor.getGlSystem().getRunDate();
        stepContext.setParam("runDate", runDate);
    }

    public void writeChunk(StepContext batchContext, List<GlPost> glPosts) {
        logger.info("GroupGlPostStep begin...");
        List<GlMultGroup> glMultGroupList = new ArrayList<>();
        List<GlPost> glPostList = new ArrayList<>();
        // This is set by beforeSegment, so that step must have run first; it is used only to draw
        // index ids for new groups.
        Date runDate = (Date) batchContext.getParam("runDate");
        if (BusiUtil.isNull(glPosts)) {
            return;
        }
        logger.debug("group begin, the glPosts size is {}", glPosts.size());
        Map<List<Object>, GlMultGroup> glMultGroupMap = new HashMap<>();
        for (GlPost glPost : glPosts) {
            logger.debug("the glPost is {}", glPost);
            // Grouping key: the list of the listed fields, compared field by field. Source branch
            // is not part of the key, so a group keeps the source
            // branch of the first post that created it.
            List<Object> key = Arrays.asList(glPost.getBranch(),
                    glPost.getCcy(),
                    glPost.getGlCode(),
                    glPost.getClientNo(),
                    glPost.getSeqNo(),
                    glPost.getProfitCenter(),
                    glPost.getCompany(),
                    glPost.getBusiProd(),
                    glPost.getProdType(),
                    glPost.getMarketingProd(),
                    glPost.getUnReal(),
                    glPost.getPostDate(),
                    glPost.getSystemId(),
                    glPost.getGroupClient(),
                    glPost.getPeriodNo());
            logger.debug("the key is {}", key);

            // Detail records are fetched before the debit/credit check and collected for the
            // status update. The call also clears programId on this post.
            List<GlPost> glPostMapMid = buildBsGlPosts(glPost);
            glPostList.addAll(glPostMapMid);

            if (glMultGroupMap.containsKey(key)) {
                GlMultGroup glMultGroup = glMultGroupMap.get(key);

                // Debits add to the net amount and credits subtract, while each side keeps its own
                // gross total and a count parsed from reference. Example: a group starting with D
                // 100 (reference "3") that then takes C 40 (reference "2") ends with amount 60,
                // drTranAmt 100, drTranCount 3, crTranAmt 40 and crTranCount 2.
                if (BusiUtil.isEquals(glPost.getCrDrInd(), "D")) {
                    //借

                    //汇总
                    //金额
                    glMultGroup.setAmount(glMultGroup.getAmount().add(glPost.getAmount()));
                    //借方发生额
                    glMultGroup.setDrTranAmt(glMultGroup.getDrTranAmt().add(glPost.getAmount()));
                    //借方发生笔数
                    glMultGroup.setDrTranCount(glMultGroup.getDrTranCount() + Integer.parseInt(glPost.getReference()));
                } else if (BusiUtil.isEquals(glPost.getCrDrInd(), "C")) {
                    //贷

                    //汇总
                    glMultGroup.setAmount(glMultGroup.getAmount().subtract(glPost.getAmount()));
                    //贷方发生额
                    glMultGroup.setCrTranAmt(glMultGroup.getCrTranAmt().add(glPost.getAmount()));
                    //贷方发生笔数
                    glMultGroup.setCrTranCount(glMultGroup.getCrTranCount() + Integer.parseInt(glPost.getReference()));
                } else {
                    // Throwing here discards the whole chunk before anything is written, because
                    // the inserts and updates only happen after the loop.
                    throw Exceptions.createException("SERVICE0031", glPost.toString(), glPost.getCrDrInd());
                }

                //放入map
                glMultGroupMap.put(key, glMultGroup);
            } else {
                // A new group draws its index id from the run-date sequence and records the
                // current execution id as taskRunId.
                GlMultGroup glMultGroup = new GlMultGroup();

                //主键
                glMultGroup.setIndexId(GlSequences.getGlMultGroupIndex(runDate));

                //任务id
                glMultGroup.setTaskRunId(batchContext.getExeId());

                glMultGroup.setSourceBranch(glPost.getSourceBranch());
                //交易机构branch
                glMultGroup.setBranch(glPost.getBranch());
                //币种
                glMultGroup.setCcy(glPost.getCcy());
                //科目号
                glMultGroup.setGlCode(glPost.getGlCode());
                //客户号
                glMultGroup.setClientNo(glPost.getClientNo());
                //序号
                glMultGroup.setSeqNo(glPost.getSeqNo());
                //利润中心
                glMultGroup.setProfitCenter(glPost.getProfitCenter());
                //公司号
                glMultGroup.setCompany(glPost.getCompany());
                //业务产品
                glMultGroup.setBusiProd(glPost.getBusiProd());
                //产品类型
                glMultGroup.setProdType(glPost.getProdType());
                //营销产品
                glMultGroup.setMarketingProd(glPost.getMarketingProd());
                //交易日期
                glMultGroup.setTranDate(glPost.getPostDate());
                //浮动盈亏借贷方
                glMultGroup.setUnReal(glPost.getUnReal());
                //系统标识
                glMultGroup.setSystemId(glPost.getSystemId());
                //所属集团客户
                glMultGroup.setGroupClient(glPost.getGroupClient());
                //期间号
                glMultGroup.setPeriodNo(glPost.getPeriodNo());

                // The first post seeds the totals. A credit is stored as a negated amount so that
                // amount always means debits minus credits, and the opposite side starts at zero.
                // A reference that is not numeric throws NumberFormatException.
                if (BusiUtil.isEquals(glPost.getCrDrInd(), "D")) {
                    //借

                    //金额
                    glMultGroup.setAmount(glPost.getAmount());
                    //借方发生额
                    glMultGroup.setDrTranAmt(glPost.getAmount());
                    //借方发生笔数
                    glMultGroup.setDrTranCount(Integer.parseInt(glPost.getReference()));

                    //贷方发生额
                    glMultGroup.setCrTranAmt(BigDecimal.ZERO);
                    //贷方发生笔数
                    glMultGroup.setCrTranCount(0);

                } else if (BusiUtil.isEquals(glPost.getCrDrInd(), "C")) {
                    //贷

                    //金额
                    glMultGroup.setAmount(glPost.getAmount().negate());
                    //贷方发生额
                    glMultGroup.setCrTranAmt(glPost.getAmount());
                    //贷方发生笔数
                    glMultGroup.setCrTranCount(Integer.parseInt(glPost.getReference()));

                    //借方发生额
                    glMultGroup.setDrTranAmt(BigDecimal.ZERO);
                    //借方发生笔数
                    glMultGroup.setDrTranCount(0);

                } else {
                    throw Exceptions.createException("SERVICE0016", glPost.toString(), glPost.getCrDrInd());
                }

                glMultGroupMap.put(key, glMultGroup);
            }
        }

        //从map重取出
        glMultGroupList = glMultGroupMap.values().stream().collect(Collectors.toList());

        if (BusiUtil.isNotNull(glMultGroupList) && !glMultGroupList.isEmpty()) {
            logger.debug("multGroup insert begin, the glMultGroupList size is {}", glMultGroupList.size());
            glMultGroupDao.insertAddBatch(glMultGroupList);
        }

        if (BusiUtil.isNotNull(glPostList) && !glPostList.isEmpty()) {
            // Only the detail rows loaded by buildBsGlPosts are marked "P", not the paged summary
            // rows. Each row is stamped with its own current time.
            for (GlPost glPost : glPostList) {
                glPost.setStatus("P");
                glPost.setTranTimestamp(DateUtils.getDateTime());
            }

            // The update goes by primary key, so the detail rows must keep the keys they were
            // loaded with.
            glPostDao.updateAddBatch("updateByPrimaryKey", glPostList);
        }
    }

    /**
     * The detail rows are selected by matching this post's fields, which include crDrInd and
     * sourceBranch (neither is in the grouping key), within the index id range that programId
     * holds. A null result becomes an empty list.
     */
    private List<GlPost> buildBsGlPosts(GlPost glPost) {
        String key = glPost.getProgramId();
        glPost.setProgramId(null);

        Map<String, Object> bsGlPostMap = new HashMap<>();
        bsGlPostMap.put("branch", glPost.getBranch());
        bsGlPostMap.put("postDate", glPost.getPostDate());
        bsGlPostMap.put("ccy", glPost.getCcy());
        bsGlPostMap.put("glCode", glPost.getGlCode());
        bsGlPostMap.put("clientNo", glPost.getClientNo());
        bsGlPostMap.put("seqNo", glPost.getSeqNo());
        bsGlPostMap.put("profitCenter", glPost.getProfitCenter());
        bsGlPostMap.put("company", glPost.getCompany());
        bsGlPostMap.put("busiProd", glPost.getBusiProd());
        bsGlPostMap.put("prodType", glPost.getProdType());
        bsGlPostMap.put("marketingProd", glPost.getMarketingProd());
        bsGlPostMap.put("systemId", glPost.getSystemId());
        bsGlPostMap.put("sourceBranch", glPost.getSourceBranch());
        bsGlPostMap.put("crDrInd", glPost.getCrDrInd());
        bsGlPostMap.put("groupClient", glPost.getGroupClient());
        bsGlPostMap.put("periodNo", glPost.getPeriodNo());

        // programId holds the "min,max" index id range of the detail records
        String[] minMax = key.split(",");

        bsGlPostMap.put("minIndexId", Long.parseLong(minMax[0]));
        bsGlPostMap.put("maxIndexId", Long.parseLong(minMax[1]));

        List<GlPost> glPostList = glPostDao.selectList("selectDetailsByTotalCondition", bsGlPostMap);

        if (BusiUtil.isNotNull(glPostList)) {
            return glPostList;
        } else {
            return new ArrayList<>();
        }

    }
}

/*
 * A batch step that merges the GL detail rows of one segment into grouped totals and then sets the
 * segment's detail rows to status P. getSubSegmentList hands back the step's own segment as the
 * single sub-segment. getPageList loads detail rows inside that segment's index range. writeChunk
 * takes a list of rows, merges rows that share a sixteen-field key into GlMultGroup records, and
 * inserts those records. It then updates every detail row of the segment for the node's branch.
 * beforeSegment has to run before writeChunk, because writeChunk reads the run date and GlSystem
 * that beforeSegment stores as step context params.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.dbmodel.GlMultGroup;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dict.AcCommonEnum;
import com.dalnovex.accounting.engine.dao.impl.BsGlPostDao;
import com.dalnovex.accounting.engine.dao.impl.GlMultGroupDao;
import com.dalnovex.accounting.job.base.AcSegmentConditionMap;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.comet.batch.exception.BatchException;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.RuntimeProperties;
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

/**
 * 分组批量总账明细表
 *
 *
 */
@Service("groupBsGlPostStep")
public class GroupBsGlPostStep extends BaseSegmentStep<BsGlPost, BsGlPost> {

    private static final Logger logger = LoggerFactory.getLogger(GroupBsGlPostStep.class);
    @Resource
    private GlStor glStor;
    @Resource
    private BsGlPostDao bsGlPostDao;
    @Resource
    private GlMultGroupDao glMultGroupDao;
    /**
     * Adds the partition's own filter conditions to the query parameters built in getPageList.
     */
    @Resource
    private AcSegmentConditionMap acSegmentConditionMap;

    /**
     * 批量分段
     *
     * @param stepContext
     * @return
     */
    @Override
    public List<Segment> getSubSegmentList(StepContext stepContext) {
        Segment segment = stepContext.getSegment();
        // Without a segment the step gets no sub-segments. Otherwise the one segment is reused as
        // is, with no further split.
        if (Objects.isNull(segment)) {
            return new ArrayList<>();
        } else {
            List<Segment> segments = new ArrayList<>();
            segments.add(segment);
            return segments;
        }
    }


    @Override
    public void getSegmentCondMap(PartitionContext partitionParam, Map<String, Object> map) {
        acSegmentConditionMap.setSegmentConditionMap(partitionParam, map);
    }

    /**
     * 批量分页查询
     *
     * @param stepContext
     * @return
     */
    @Override
    public List<BsGlPost> getPageList(StepContext stepContext) {
        logger.info("getPageList dataLocation[{}]", stepContext.getDataLocation().toString());
        Segment subSegment = stepContext.getSubSegment();
        RuntimeProperties runtimeProperties = stepContext.getRuntimeProperties();
        runtimeProperties.getPageSize();
        try {
            // cometStart and cometEnd bound the key field named by cometKeyField. cometSqlType
            // "page" picks the paged form of the statement.
            Map<String, Object> map = new HashMap<>(4);
            map.put("cometStart", subSegment.getSegmentStart());
            map.put("cometEnd", subSegment.getSegmentEnd());
            map.put("cometKeyField", stepContext.getPartitionParam().getKeyField());
            map.put("cometSqlType", "page");
            getSegmentCondMap(stepContext, map);
            logger.debug("getPageList查询传入参数 [{}]", map.toString());
            // The page rows are the input that writeChunk later groups.
            return bsGlPostDao.selectList("selectBatchGlPostOfStatusStepPageSize", map);

        } catch (Exception e) {
            logger.error("分段执行异常{},{}", e.getMessage(), e);
            // Any failure, including a null sub-segment or partition, is logged and rethrown as a
            // BatchException carrying only the message text.
            throw new BatchException("批量执行错误！错误信息：" + e.getMessage());
        }
    }

    @Override
    public void beforeSegment(StepContext stepContext) {
        Date runDate = glStor.getGlSystem().getRunDate();
        // The GlSystem is stored under the SYSTEM code and the run date under "runDate".
        // writeChunk reads both back by those keys.
        stepContext.setParam(AcCommonEnum.SYSTEM.getCode(), glStor.getGlSystem());
        stepContext.setParam("runDate", runDate);
    }


    @Override
    public void writeChunk(StepContext batchContext, List<BsGlPost> bsGlPosts) {
        logger.info("GroupBsGlPostStep begin...");
        List<GlMultGroup> glMultGroupList = null;
        Date runDate = (Date) batchContext.getParam("runDate");


        // A null chunk ends the call before any insert or status update.
        if (BusiUtil.isNull(bsGlPosts)) {
            return;
        }
        logger.debug("group begin, the bsGlPosts size is {}", bsGlPosts.size());
        // The map key is a List, and List equality compares element by element with nulls treated
        // as equal. So rows whose sixteen values match, including matching nulls, share one group.
        Map<List<Object>, GlMultGroup> glMultGroupMap = new HashMap<>();
        for (BsGlPost bsGlPost : bsGlPosts) {
            logger.debug("the bsGlPost is {}", bsGlPost);
            // The key lists sixteen fields. Rows where every one of them is
            // equal merge into one group, and postDate becomes the group's tranDate.
            List<Object> key = Arrays.asList(bsGlPost.getBranch(), bsGlPost.getCcy(), bsGlPost.getGlCode(), bsGlPost.getClientNo(),
                    bsGlPost.getSeqNo(), bsGlPost.getProfitCenter(), bsGlPost.getCompany(), bsGlPost.getBusiProd(),
                    bsGlPost.getProdType(), bsGlPost.getMarketingProd(), bsGlPost.getUnReal(), bsGlPost.getPostDate(),
                    bsGlPost.getSystemId(), bsGlPost.getSourceBranch(), bsGlPost.getGroupClient(), bsGlPost.getPeriodNo());
            logger.debug("the key is {}", key);
            if (glMultGroupMap.containsKey(key)) {
                // The group is mutated in place. Each row adds to the running totals of the first
                // row that opened it.
                GlMultGroup glMultGroup = glMultGroupMap.get(key);
                //D
                if (BusiUtil.isEquals(bsGlPost.getCrDrInd(), "D")) {
                    // amount is the signed net, with debits added and credits subtracted. A debit
                    // of 100 with reference "2" followed by a credit of 40 with reference "1"
                    // gives amount 60, drTranAmt 100, crTranAmt 40, drTranCount 2 and crTranCount
                    // 1.
                    glMultGroup.setAmount(glMultGroup.getAmount().add(bsGlPost.getAmount()));
                    glMultGroup.setDrTranAmt(glMultGroup.getDrTranAmt().add(bsGlPost.getAmount()));
                    //借方笔数已经保存在reference字段,且reference字段为string
                    glMultGroup.setDrTranCount(glMultGroup.getDrTranCount() + Integer.parseInt(bsGlPost.getReference()));
                    //C
                } else if (BusiUtil.isEquals(bsGlPost.getCrDrInd(), "C")) {
                    glMultGroup.setAmount(glMultGroup.getAmount().subtract(bsGlPost.getAmount()));
                    glMultGroup.setCrTranAmt(glMultGroup.getCrTranAmt().add(bsGlPost.getAmount()));
                    //贷方笔数已经保存在reference字段，且为String
                    glMultGroup.setCrTranCount(glMultGroup.getCrTranCount() + Integer.parseInt(bsGlPost.getReference()));
                } else {
                    // A crDrInd other than D or C throws SERVICE0016 before anything is inserted,
                    // so the chunk writes no groups.
                    throw Exceptions.createException("SERVICE0016",
                            new Object[]{bsGlPost.toString(), bsGlPost.getCrDrInd()});
                }
                glMultGroupMap.put(key, glMultGroup);
            } else {
                GlMultGroup glMultGroup = new GlMultGroup();
                //填充glMultGroup
                glMultGroup.setIndexId(GlSequences.getGlMultGroupIndex(runDate));
                glMultGroup.setTaskRunId(batchContext.getExeId());
                glMultGroup.setSourceBranch(bsGlPost.getSourceBranch());
                glMultGroup.setBranch(bsGlPost.getBranch());
                glMultGroup.setCcy(bsGlPost.getCcy());
                glMultGroup.setGlCode(bsGlPost.getGlCode());
                glMultGroup.setClientNo(bsGlPost.getClientNo());
                glMultGroup.setSeqNo(bsGlPost.getSeqNo());
                glMultGroup.setProfitCenter(bsGlPost.getProfitCenter());
                glMultGroup.setCompany(bsGlPost.getCompany());
                glMultGroup.setBusiProd(bsGlPost.getBusiProd());
                glMultGroup.setProdType(bsGlPost.getProdType());
                glMultGroup.setMarketingProd(bsGlPost.getMarketingProd());
                // The row's postDate becomes the group's tranDate. postDate is part of the key, so
                // rows from different post dates never merge.
                glMultGroup.setTranDate(bsGlPost.getPostDate());
                glMultGroup.setUnReal(bsGlPost.getUnReal());
                glMultGroup.setSystemId(bsGlPost.getSystemId());
                glMultGroup.setGroupClient(bsGlPost.getGroupClient());
                glMultGroup.setPeriodNo(bsGlPost.getPeriodNo());

                if (BusiUtil.isEquals(bsGlPost.getCrDrInd(), "D")) {
                    glMultGroup.setAmount(bsGlPost.getAmount());
                    glMultGroup.setDrTranAmt(bsGlPost.getAmount());
                    glMultGroup.setDrTranCount(Integer.parseInt(bsGlPost.getReference()));
                    glMultGroup.setCrTranAmt(BigDecimal.ZERO);
                    glMultGroup.setCrTranCount(0);
                } else if (BusiUtil.isEquals(bsGlPost.getCrDrInd(), "C")) {
                    // A credit opens the group with a negative amount. A credit of 40 gives amount
                    // -40 with crTranAmt 40 and drTranAmt 0.
                    glMultGroup.setAmount(bsGlPost.getAmount().negate());
                    glMultGroup.setCrTranAmt(bsGlPost.getAmount());
                    glMultGroup.setCrTranCount(Integer.parseInt(bsGlPost.getReference()));
                    glMultGroup.setDrTranAmt(BigDecimal.ZERO);
                    glMultGroup.setDrTranCount(0);
                } else {
                    throw Exceptions.createException("SERVICE0016",
                            new Object[]{bsGlPost.toString(), bsGlPost.getCrDrInd()});
                }
                glMultGroupMap.put(key, glMultGroup);
            }

        }

        // The order of the groups follows HashMap iteration, not the order of the input rows.
        glMultGroupList = glMultGroupMap.values().stream().collect(Collectors.toList());


        /*批量插入多元素分组明细表*/
        if (BusiUtil.isNotNull(glMultGroupList) && !glMultGroupList.isEmpty()) {
            logger.debug("multGroup insert begin, the glMultGroupList size is {}", glMultGroupList.size());
            // The groups are inserted before the detail rows are given status P.
            glMultGroupDao.insertAddBatch(glMultGroupList);
        }


        // The status update below covers the full segment range and the node's branch, not only
        // the rows in this chunk.
        Segment segment = batchContext.getSegment();

        String branch = batchContext.getDataLocation().getNodeId();

        GlSystem glSystem = (GlSystem) batchContext.getParam(AcCommonEnum.SYSTEM.getCode());

        /*更新中间表中明细信息状态*/
        Map<String, Object> bsGlPostMap = new HashMap<>();
        bsGlPostMap.put("branch", branch);
        // glSystem is read from the context. If beforeSegment has not stored it, this line throws
        // a NullPointerException after the groups are already inserted.
        bsGlPostMap.put("nextRunDate", glSystem.getNextRunDate());
        bsGlPostMap.put("minIndexId", segment.getSegmentStart());
        bsGlPostMap.put("maxIndexId", segment.getSegmentEnd());
        // The detail rows are updated with status P, the next run date and the current timestamp.
        bsGlPostMap.put("status", "P");
        bsGlPostMap.put("tranTimestamp", DateUtils.getDateTime());

        //批量修改
        bsGlPostDao.update("updateDetailsBySegment", bsGlPostMap);

    }

    /**
     * 按汇总条件查询批量总账明细
     *
     * @param bsGlPost
     * @return
     */
    private List<BsGlPost> buildBsGlPosts(BsGlPost bsGlPost) {
        // programId is expected to hold the index range as "min,max". It is cleared on the
        // caller's object before the query runs.
        String key = bsGlPost.getProgramId();
        bsGlPost.setProgramId(null);
        Map<String, Object> bsGlPostMap = new HashMap<>();

        bsGlPostMap.put("branch", bsGlPost.getBranch());
        bsGlPostMap.put("postDate", bsGlPost.getPostDate());
        bsGlPostMap.put("ccy", bsGlPost.getCcy());
        bsGlPostMap.put("glCode", bsGlPost.getGlCode());
        bsGlPostMap.put("clientNo", bsGlPost.getClientNo());
        bsGlPostMap.put("seqNo", bsGlPost.getSeqNo());
        bsGlPostMap.put("profitCenter", bsGlPost.getProfitCenter());
        bsGlPostMap.put("company", bsGlPost.getCompany());
        bsGlPostMap.put("busiProd", bsGlPost.getBusiProd());
        bsGlPostMap.put("prodType", bsGlPost.getProdType());
        bsGlPostMap.put("marketingProd", bsGlPost.getMarketingProd());
        bsGlPostMap.put("systemId", bsGlPost.getSystemId());
        bsGlPostMap.put("sourceBranch", bsGlPost.getSourceBranch());

        // crDrInd is part of the filter, so debit rows and credit rows of the same group are
        // selected separately.
        bsGlPostMap.put("crDrInd", bsGlPost.getCrDrInd());
        bsGlPostMap.put("groupClient", bsGlPost.getGroupClient());
        bsGlPostMap.put("periodNo", bsGlPost.getPeriodNo());
        //数据段查询条件
        String[] minMax = key.split(",");
        // The range needs a comma and two long values. Otherwise the split or the parse throws
        // before the query runs.
        bsGlPostMap.put("minIndexId", Long.parseLong(minMax[0]));
        bsGlPostMap.put("maxIndexId", Long.parseLong(minMax[1]));
        List<BsGlPost> bsGlPostList = bsGlPostDao.selectList("selectDetailsByTotalCondition", bsGlPostMap);
        // A null result becomes an empty list, so callers never get null.
        if (BusiUtil.isNotNull(bsGlPostList)) {
            return bsGlPostList;
        }
        return new ArrayList<>();
    }

}

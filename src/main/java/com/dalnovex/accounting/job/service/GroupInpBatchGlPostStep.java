/*
 * Summarises batch GL post rows for the run date into GlMultGroup rows. getTotalMinAndMax sets the
 * index id range the framework splits into segments. getPageList loads each page as maps and
 * converts them to BsGlPost. writeChunk skips rows already in status "P" and groups the rest by a
 * date-level key. It sorts each amount into the debit or credit side by its sign, inserts the
 * groups with status "O", and updates the rows it grouped.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.dbmodel.GlMultGroup;
import com.dalnovex.accounting.engine.dao.impl.BsGlPostDao;
import com.dalnovex.accounting.engine.dao.impl.GlMultGroupDao;
import com.dalnovex.accounting.job.base.AcSegmentConditionMap;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.comet.batch.AbstractTableSegmentStep;
import com.dalnovex.comet.batch.exception.BatchException;
import com.dalnovex.comet.batch.model.DataLocation;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.Segment;
import com.dalnovex.comet.batch.model.StepContext;
import com.dalnovex.comet.commons.utils.BeanUtil;
import com.dalnovex.comet.commons.utils.DateUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 总账批量入账汇总
 */
@Service("groupInpBatchGlPostStep")
public class GroupInpBatchGlPostStep extends AbstractTableSegmentStep<BsGlPost, BsGlPost> {

    private static final Logger log = LoggerFactory.getLogger(GroupInpBatchGlPostStep.class);

    @Resource
    private GlStor glStor;
    @Resource
    private BsGlPostDao bsGlPostDao;
    @Resource
    private GlMultGroupDao glMultGroupDao;
    @Resource
    private AcSegmentConditionMap acSegmentConditionMap;

    /**
     * The bounds come from the min and max index id queries for the current run date, and a
     * missing bound counts as "0".
     */
    protected Segment getTotalMinAndMax(PartitionContext partitionContext, DataLocation dataLocation) {
        Map<String, Object> param = new HashMap<>();
        Date runDate = glStor.getGlSystem().getRunDate();
        param.put("runDate", runDate);
        // 查找最小indexId
        String minIndexId = bsGlPostDao.selectOne("groupInpBatchPostStepMin", param);
        // 查找最大indexId
        String maxIndexId = bsGlPostDao.selectOne("groupInpBatchPostStepMax", param);
        if (BusiUtil.isNull(minIndexId)) {
            minIndexId = "0";
        }
        if (BusiUtil.isNull(maxIndexId)) {
            maxIndexId = "0";
        }
        // 不等于0时maxIndexId 需要+1
        if (!BusiUtil.isEquals(minIndexId, "0") || !BusiUtil.isEquals(maxIndexId, "0")) {
            maxIndexId = String.valueOf(Long.parseLong(maxIndexId) + 1);
        }

        return new Segment(minIndexId, maxIndexId, null);
    }

    @Override
    public void getSegmentCondMap(PartitionContext partitionParam, Map<String, Object> map) {
        acSegmentConditionMap.setSegmentConditionMap(partitionParam, map);
    }

    /**
     * The page query returns column maps, and BeanUtil converts them to BsGlPost using the step's
     * item class. Any failure is rethrown as a BatchException carrying only the message.
     */
    public List<BsGlPost> getPageList(StepContext stepContext) {
        log.info("getPageList dataLocation[{}]", stepContext.getDataLocation().toString());
        Segment subSegment = stepContext.getSubSegment();
        try {
            Map<String, Object> map = new HashMap<>(4);
            map.put("cometStart", subSegment.getSegmentStart());
            map.put("cometEnd", subSegment.getSegmentEnd());
            map.put("cometKeyField", stepContext.getPartitionParam().getKeyField());
            map.put("cometSqlType", "page");
            getSegmentCondMap(stepContext, map);
            log.debug("getPageList查询传入参数 [{}]",map.toString());
            List<Map<String, Object>> list = bsGlPostDao.selectList("groupInpBatchPostStepPageSize",map);
            return BeanUtil.mapToBean(list,getTClass());
        }catch (Exception e){
            log.error("分段执行异常{},{}",e.getMessage(),e);
            throw new BatchException("批量执行错误！错误信息：" + e.getMessage());
        }
    }

    public void writeChunk(StepContext batchContext, List<BsGlPost> item) {
        if (BusiUtil.isNull(item)) {
            return;
        }
        // Rows already in status "P" are left out of both the grouping and the final update.
        List<BsGlPost> glPostPos = item.stream().filter(t -> BusiUtil.isNotEquals(t.getStatus(), "P")).collect(Collectors.toList());

        // The run date is read again for each chunk and is used only for new group index ids.
        Date runDate = glStor.getGlSystem().getRunDate();
        Map<List<Object>, GlMultGroup> postGroupMap = new HashMap<>();

        glPostPos.forEach(post -> {
            // Grouping key for this step: system, branch, currency, GL code, client, profit
            // centre, seq no, company, business product, post date as yyyyMMdd and unReal. Product
            // type, marketing product, period, group client and source branch are not in the key
            // and are not copied to the group row.
            List<Object> key = Arrays.asList(post.getSystemId(), post.getBranch(), post.getCcy(), post.getGlCode(), post.getClientNo(), post.getProfitCenter(), post.getSeqNo(),
                    post.getCompany(), post.getBusiProd(), DateUtil.getDateTime(post.getPostDate(), "yyyyMMdd"), post.getUnReal());
            // The sign of the amount decides the side, and zero counts as a debit. Example:
            // amounts 100, -30 and 0 under one key give amount 70, drTranCount 2, drTranAmt 100,
            // crTranCount 1 and crTranAmt 30.
            GlMultGroup groupTmp = postGroupMap.get(key);
            if (BusiUtil.isNotNull(groupTmp)) {
                groupTmp.setAmount(groupTmp.getAmount().add(post.getAmount()));
                if (post.getAmount().compareTo(BigDecimal.ZERO) >= 0) {
                    groupTmp.setDrTranCount(groupTmp.getDrTranCount() + 1);
                    groupTmp.setDrTranAmt(groupTmp.getDrTranAmt().add(post.getAmount()));
                } else {
                    groupTmp.setCrTranCount(groupTmp.getCrTranCount() + 1);
                    groupTmp.setCrTranAmt(groupTmp.getCrTranAmt().add(post.getAmount().negate()));
                }

            } else {
                // The first post of a key seeds the group. Its tranDate is that post's full post
                // date, even though the key compares only the day.
                groupTmp = new GlMultGroup();
                //主键
                groupTmp.setIndexId(GlSequences.getGlMultGroupIndex(runDate));
                groupTmp.setSystemId(post.getSystemId());
                groupTmp.setBranch(post.getBranch());
                groupTmp.setCcy(post.getCcy());
                groupTmp.setGlCode(post.getGlCode());
                groupTmp.setClientNo(post.getClientNo());
                groupTmp.setProfitCenter(post.getProfitCenter());
                groupTmp.setSeqNo(post.getSeqNo());
                groupTmp.setCompany(post.getCompany());
                groupTmp.setBusiProd(post.getBusiProd());
                groupTmp.setAmount(post.getAmount());
                groupTmp.setTranDate(post.getPostDate());
                groupTmp.setUnReal(post.getUnReal());

                if(post.getAmount().compareTo(BigDecimal.ZERO) >= 0){
                    groupTmp.setDrTranCount(1);
                    groupTmp.setDrTranAmt(post.getAmount());
                    groupTmp.setCrTranCount(0);
                    groupTmp.setCrTranAmt(BigDecimal.ZERO);
                }else{
                    groupTmp.setCrTranCount(1);
                    groupTmp.setCrTranAmt(post.getAmount().negate());
                    groupTmp.setDrTranCount(0);
                    groupTmp.setDrTranAmt(BigDecimal.ZERO);
                }

                postGroupMap.put(key, groupTmp);
            }

        });

        List<GlMultGroup> postgroupList = new ArrayList<>();
        postGroupMap.forEach((key,groupTmp)->{
            postgroupList.add(groupTmp);

        });

        if (BusiUtil.isNotNull(postgroupList)) {
            postgroupList.forEach(e -> {
                // Each new group row is inserted with status "O".
                e.setStatus("O");
            });
            glMultGroupDao.insertAddBatch(postgroupList);
        }
        // The update runs on the filtered rows even when grouping produced no groups.
        bsGlPostDao.updateAddBatch("updateInpBatchPostStep", glPostPos);
    }
}

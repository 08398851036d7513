/*
 * Marks GL post rows of the current run date as processed after feeding each one into the ledger
 * balance grouping. getTotalMinAndMax finds the ID range of those rows through two named queries.
 * getPageList loads the rows of one sub-segment through the page query, with conditions added by
 * AcSegmentConditionMap. writeChunk groups each post under the execution ID, sets its status to P,
 * and writes all statuses in one batch update.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.engine.dao.impl.BsGlPostDao;
import com.dalnovex.accounting.job.base.AcSegmentConditionMap;
import com.dalnovex.accounting.job.service.totalacctcheck.GroupGledgerPostBalDetailByPost;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.comet.batch.AbstractTableSegmentStep;
import com.dalnovex.comet.batch.exception.BatchException;
import com.dalnovex.comet.batch.model.DataLocation;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.Segment;
import com.dalnovex.comet.batch.model.StepContext;
import com.dalnovex.comet.commons.utils.BeanUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("updateBatchGlPostOfStatusStep")
public class UpdateBatchGlPostOfStatusStep extends AbstractTableSegmentStep<BsGlPost, BsGlPost> {
    private static final Logger log = LoggerFactory.getLogger(UpdateBatchGlPostOfStatusStep.class);

    @Resource
    private GlStor glStor;

    @Resource
    private BsGlPostDao bsGlPostDao;

    @Resource
    private AcSegmentConditionMap acSegmentConditionMap;

    @Resource
    private GroupGledgerPostBalDetailByPost groupGledgerPostBalDetailByPost;

    /**
     * 按运行日期查询POST表最小ID和最大ID
     *
     * @param partitionContext 分段上下文
     * @param dataLocation     数据位置
     * @return 最小ID和最大ID组成的分段
     */
    @Override
    protected Segment getTotalMinAndMax(PartitionContext partitionContext, DataLocation dataLocation) {
        Map<String, Object> param = new HashMap<>(1);
        Date runDate = glStor.getGlSystem().getRunDate();
        param.put("runDate", runDate);
        // Both bounds come back as strings, and the max is later parsed as a long, so IDs must be
        // numeric text.
        String minIndexId = (String) bsGlPostDao.selectOne("updateBatchGlPostOfStatusStepMin", param);
        String maxIndexId = (String) bsGlPostDao.selectOne("updateBatchGlPostOfStatusStepMax", param);
        // A null result, as when no post exists for the run date, is treated as "0".
        if (BusiUtil.isNull(minIndexId)) {
            minIndexId = "0";
        }
        if (BusiUtil.isNull(maxIndexId)) {
            maxIndexId = "0";
        }
        // Unless both bounds are "0", the end is pushed one past the largest ID: min "100" and max
        // "250" give a segment from 100 to 251, while no rows give 0 to 0.
        if (!BusiUtil.isEquals(minIndexId, "0") || !BusiUtil.isEquals(maxIndexId, "0")) {
            maxIndexId = String.valueOf(Long.parseLong(maxIndexId) + 1);
        }
        return new Segment(minIndexId, maxIndexId, null);
    }

    /**
     * 说明： 设置获取查询条件
     *
     * @param partitionParam 分段上下文
     * @param map            查询条件
     */
    @Override
    public void getSegmentCondMap(PartitionContext partitionParam, Map<String, Object> map) {
        // getPageList calls this after putting its comet keys, so any entry set here under the
        // same key replaces them.
        acSegmentConditionMap.setSegmentConditionMap(partitionParam, map);
    }


    /**
     * 获取分段数据
     *
     * @param stepContext 参数
     * @return 说明：List<T>
     */
    public List<BsGlPost> getPageList(StepContext stepContext) {
        log.info("getPageList dataLocation[{}]", stepContext.getDataLocation().toString());

        Segment subSegment = stepContext.getSubSegment();
        try {
            Map<String, Object> map = new HashMap<>(4);
            map.put("cometStart", subSegment.getSegmentStart());
            map.put("cometEnd", subSegment.getSegmentEnd());
            map.put("cometKeyField", stepContext.getPartitionParam().getKeyField());
            // The sql type "page" and the comet keys are the parameters handed to the named page
            // query.
            map.put("cometSqlType", "page");
            //根据分发参数设置额外的查询参数
            getSegmentCondMap(stepContext, map);
            log.debug("getPageList查询传入参数 [{}]", map.toString());
            List<Map<String, Object>> list = bsGlPostDao.selectList("updateBatchGlPostOfStatusStepPageSize", map);
            // The query returns rows as maps, which are converted to BsGlPost through the step's
            // entity class.
            return BeanUtil.mapToBean(list, getTClass());
        } catch (Exception e) {
            log.error("分段执行异常{},{}", e.getMessage(), e);
            // The new exception carries only the message text; the stack trace survives only in
            // the log line above.
            throw new BatchException("批量执行错误！错误信息：" + e.getMessage());
        }
    }

    public void writeChunk(StepContext batchContext, List<BsGlPost> item) {
        // A chunk that BusiUtil.isNull reports as empty does no grouping and no update.
        if (BusiUtil.isNull(item)) {
            return;
        }
        for (BsGlPost bsGlPost : item) {
            // Each post is grouped before its status changes. The status is changed only in memory
            // until the batch update below runs.
            groupGledgerPostBalDetailByPost.groupGledgerPostBal(bsGlPost, batchContext.getExeId());

            bsGlPost.setStatus("P");
        }
        // One batch update runs after the loop, so if grouping throws for any post, no status in
        // the chunk is written.
        bsGlPostDao.updateAddBatch("updateBatchGlPostOfStatusStep", item);
    }
}

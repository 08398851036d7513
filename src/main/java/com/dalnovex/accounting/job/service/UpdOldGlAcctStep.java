/*
 * Reruns the GL account update for the day before the GL system run date, one branch at a time.
 * getSegmentCondMap adds that earlier date to the query conditions used to pick the post groups.
 * writeChunk then reads the run date and period number again from the GL system record. For each
 * group in the chunk it calls UpdGlAcctStep.updGlAcct with the earlier date and the group's
 * branch.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.dbmodel.GlPostGroup;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("updOldGlAcctStep")
public class UpdOldGlAcctStep extends BaseSegmentStep<GlPostGroup, GlPostGroup> {
    private static final Logger log = LoggerFactory.getLogger(UpdOldGlAcctStep.class);
    private static final Logger logger = LoggerFactory.getLogger(UpdOldGlAcctStep.class);

    @Resource
    private GlStor glStor;

    @Resource
    private UpdGlAcctStep updGlAcctStep;

    /**
     * 说明： 设置获取查询条件（运行日期取前一天）
     *
     * @param partitionContext 分段上下文
     * @param map              查询条件
     */
    @Override
    public void getSegmentCondMap(PartitionContext partitionContext, Map<String, Object> map) {
        // The parent fills its conditions first, so the runDate put below replaces any runDate
        // entry the parent may have set.
        super.getSegmentCondMap(partitionContext, map);
        GlSystem glSystem = glStor.getGlSystem();
        map.put("runDate", DateUtils.addDays(glSystem.getRunDate(), -1));
    }

    public void writeChunk(StepContext stepContext, List<GlPostGroup> item) {
        GlSystem glSystem = glStor.getGlSystem();
        Date runDate = glSystem.getRunDate();
        String periodNo = glSystem.getPeriodNo();
        for (GlPostGroup glPostGroup : item) {
            String branch = glPostGroup.getBranch();
            // The period number is used as read, while only the date is moved back one day; a
            // chunk holding two groups with the same branch updates that branch twice.
            updGlAcctStep.updGlAcct(DateUtils.addDays(runDate, -1), periodNo, branch);
        }
    }
}

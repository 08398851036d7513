/*
 * Batch segment step that rebuilds product balances for the day before the system run date, making
 * one call per GlProdGroup item. getSegmentCondMap adds the shifted run date to the conditions
 * inherited from BaseSegmentStep. writeChunk then hands each item's branch to
 * GenGlProdBalStep.genProdBal, with both system dates moved back one day.
 */
package com.dalnovex.accounting.job.service.glprod;

import com.dalnovex.accounting.dbmodel.GlProdGroup;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.job.service.GenOldMulPostStep;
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

/**
 * the step of gen gl prod bal data
 */
@Service("genOldGlProdBalStep")
public class GenOldGlProdBalStep extends BaseSegmentStep<GlProdGroup, GlProdGroup> {

    private static final Logger log = LoggerFactory.getLogger(GenOldGlProdBalStep.class);

    private static final Logger logger = LoggerFactory.getLogger(GenOldMulPostStep.class);

    @Resource
    private GlStor glStor;
    @Resource
    private GenGlProdBalStep genGlProdBalStep;

    @Override
    public void getSegmentCondMap(PartitionContext partitionContext, Map<String, Object> map) {
        super.getSegmentCondMap(partitionContext, map);
        GlSystem glSystem = glStor.getGlSystem();
        // With a run date of day 10, the condition map gets day 9 under runDate, replacing any
        // runDate the parent call put there.
        map.put("runDate", DateUtils.addDays(glSystem.getRunDate(), -1));
    }

    @Override
    public void writeChunk(StepContext stepContext, List<GlProdGroup> item) {
        GlSystem glSystem = glStor.getGlSystem();
        Date runDate = glSystem.getRunDate();
        Date nextRunDate = glSystem.getNextRunDate();
        glSystem.getPeriodNo();

        for (GlProdGroup glProdGroup : item) {
            String branch = glProdGroup.getBranch();
            // Each item triggers its own call, so a chunk holding two items of the same branch
            // runs genProdBal twice for that branch; with run date day 10 and next run date day
            // 11, the call gets day 9 and day 10.
            genGlProdBalStep.genProdBal(DateUtils.addDays(runDate, -1), DateUtils.addDays(nextRunDate, -1), branch);
        }
    }
}

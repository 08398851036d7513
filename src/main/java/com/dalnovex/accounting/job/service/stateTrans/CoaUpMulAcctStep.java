/*
 * Updates multi-group accounts by branch. For each MulGlPostGroup in a chunk it calls
 * CoaUpMulService.upMulAcct with the group's branch, the current period number and the date that
 * DateUtils.getLastDay derives from the next run date.
 */
package com.dalnovex.accounting.job.service.stateTrans;

import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dbmodel.MulGlPostGroup;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.stateTrans.api.CoaUpMulService;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service("coaUpMulAcctStep")
public class CoaUpMulAcctStep extends BaseSegmentStep<MulGlPostGroup, MulGlPostGroup> {
    @Resource
    private GlStor glStor;
    @Resource
    private CoaUpMulService coaUpMulService;

    public void writeChunk(StepContext stepContext, List<MulGlPostGroup> item) {
        // The GL system is read once per chunk, so every call in the chunk gets the same period
        // number and date.
        GlSystem glSystem = glStor.getGlSystem();
        Date nextRunDate = glSystem.getNextRunDate();
        Date lastNextRunDate = DateUtils.getLastDay(nextRunDate);
        String periodNo = glSystem.getPeriodNo();
        // There is one service call per item, so two items with the same branch lead to two calls
        // for that branch.
        for (MulGlPostGroup glPostGroup : item) {
            String branch = glPostGroup.getBranch();
            coaUpMulService.upMulAcct(branch, periodNo, lastNextRunDate);
        }
    }
}

/*
 * Runs the end-of-day amortization step: it reads the GL system record, fails with FILETAKEOUT0016
 * if it is absent, and hands the whole record to DayEndAmortBatchService.acctAmort, which does all
 * the amortization work.
 */
package com.dalnovex.accounting.job.service.amortaccr;

import com.dalnovex.accounting.amortaccr.DayEndAmortBatchService;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import java.util.Date;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @description: 日终摊销
 **/
@Service("dayEndAmortStep")
public class DayEndAmortStep extends AbstractTStep {
    private static final Logger logger = LoggerFactory.getLogger(DayEndAmortStep.class);

    @Autowired
    private DayEndAmortBatchService acctBatchService;
    @Resource
    private GlStor glStor;

    public void exe(NormalStepContext batchContext) {

        GlSystem glSystem = glStor.getGlSystem();
        // Checked first because both the run date and acctAmort depend on this record.
        if(BusiUtil.isNull(glSystem)){
            throw Exceptions.createException("FILETAKEOUT0016");
        }
        Date runDate = glSystem.getRunDate();
        // The run date is read only for this debug log; acctAmort receives the full record
        // instead.
        logger.debug("The time is {}", runDate);
        //日终摊销总控方法
        acctBatchService.acctAmort(glSystem);

    }
}

/*
 * Runs the inherited updGlAcct of UpdMulGlAcctStep for the day before the GL system run date.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.comet.batch.model.NormalStepContext;

import java.util.Date;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("updOldMulGlAcctStep")
public class UpdOldMulGlAcctStep extends UpdMulGlAcctStep {
    private static final Logger log = LoggerFactory.getLogger(UpdOldMulGlAcctStep.class);
    private static final Logger logger = LoggerFactory.getLogger(UpdOldMulGlAcctStep.class);

    @Resource
    private GlStor glStor;

    @Override
    public void exe(NormalStepContext batchContext) {
        logger.info("UpdOldMulGlAcctStep begin...");
        Date runDate = glStor.getGlSystem().getRunDate();
        // The run date is read from GlStor on each call, and only the date passed in is shifted
        // back one day.
        updGlAcct(DateUtils.addDays(runDate, -1));
    }
}

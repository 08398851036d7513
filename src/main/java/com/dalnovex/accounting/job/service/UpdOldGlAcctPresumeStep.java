/*
 * Batch step that reruns the inherited updGlAcct for the day before the system run date.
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

/**
 * 总账前日旧表数据生成
 *
 */
@Service("updOldGlAcctPresumeStep")
public class UpdOldGlAcctPresumeStep extends UpdGlAcctPresumeStep {
    private static final Logger logger = LoggerFactory.getLogger(UpdOldGlAcctPresumeStep.class);
    @Resource
    private GlStor glStor;

    @Override
    public void exe(NormalStepContext batchContext) {
        logger.info("UpdOldGlAcctPresumeStep begin...");
        Date runDate = glStor.getGlSystem().getRunDate();
        // The date is shifted back one day, so a run date of the 10th processes the 9th.
        updGlAcct(DateUtils.addDays(runDate, -1));
    }
}

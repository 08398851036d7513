/*
 * Reruns the inherited product balance generation for the day before the current run date, by
 * passing the shifted date to genProdBal.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.job.service.glprod.GenGlProdBalPresumeStep;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.comet.batch.model.NormalStepContext;

import java.util.Date;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 按前一运行日生成账户,科目余额
 */
@Service("genOldGlProdBalPresumeStep")
public class GenOldGlProdBalPresumeStep extends GenGlProdBalPresumeStep{
    private static final Logger logger = LoggerFactory.getLogger(GenOldGlProdBalPresumeStep.class);

    @Resource
    private GlStor glStor;
    @Override
    public void exe(NormalStepContext batchContext) {
        logger.info("GenOldGlProdBalPresumeStep begin...");
        Date runDate = glStor.getGlSystem().getRunDate();
        // For example, with a run date of the 2nd, balances are generated for the 1st.
        genProdBal(DateUtils.addDays(runDate,-1));
    }
}

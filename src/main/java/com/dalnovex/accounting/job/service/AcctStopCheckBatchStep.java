/*
 * Runs the account status change check once for the whole step, not per chunk. It takes the next
 * run date from the shared system store, derives a date from it with DateUtils.getLastDay, and
 * calls AcctStopCheckBatch.amongDay with that date, null and false.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.check.AcctStopCheckBatch;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import java.util.Date;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * @description: 账户状态变更的检查
 */
@Service("acctStopCheckBatchStep")
public class AcctStopCheckBatchStep extends AbstractTStep {

    private final static Logger log = LoggerFactory.getLogger(AcctStopCheckBatchStep.class);
    @Resource
    private GlStor glStor;
    @Resource
    private AcctStopCheckBatch acctStopCheckBatch;

    @Override
    public void exe(NormalStepContext batchContext) {

        this.glStor.getGlSystem().getRunDate();
        Date nextRunDate = this.glStor.getGlSystem().getNextRunDate();
        Date lastNextRunDate = DateUtils.getLastDay(nextRunDate);
        // No item list is passed here, unlike the overdraft step, so any choice of which accounts
        // to check happens inside amongDay.
        this.acctStopCheckBatch.amongDay(lastNextRunDate, null, false);
    }
}

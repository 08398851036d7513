/*
 * Runs the account overdraft check one chunk of branch records at a time. For each chunk, it takes
 * the next run date from the shared system store and derives a date from it with
 * DateUtils.getLastDay. It passes that date, null, false and the chunk's items to
 * AcctOverdraftCheck.amongDay.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.check.AcctOverdraftCheck;
import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.comet.batch.AbstractSegmentStep;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * @description: 账户透支检查
 */
@Service("acctOverdraftCheckStep")
public class AcctOverdraftCheckStep extends AbstractSegmentStep<GlFmBranch, GlFmBranch> {

    private final static Logger log = LoggerFactory.getLogger(AcctOverdraftCheckStep.class);
    @Resource
    private GlStor glStor;
    @Resource
    private AcctOverdraftCheck acctOverdraftCheck;

    @Override
    public void writeChunk(StepContext stepContext, List<GlFmBranch> items) {

        this.glStor.getGlSystem().getRunDate();
        Date nextRunDate = this.glStor.getGlSystem().getNextRunDate();
        Date lastNextRunDate = DateUtils.getLastDay(nextRunDate);

        // The date is recomputed from the store on every chunk, so all chunks of one run use the
        // same date as long as the store's next run date stays the same during the step.
        this.acctOverdraftCheck.amongDay(lastNextRunDate, null, false, items);
    }

}

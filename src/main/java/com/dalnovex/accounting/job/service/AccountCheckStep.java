/*
 * Runs the account check as a segmented batch step over branch records. Before any segment work
 * starts, it runs the base class setup and then lets AccountCheck prepare its own state. Each
 * chunk of GlFmBranch items is then passed whole to AccountCheck.dealAccountCheck.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.acct.api.AccountCheck;
import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * @description: 账务核对
 */
@Service("accountCheckStep")
public class AccountCheckStep extends BaseSegmentStep<GlFmBranch, GlFmBranch> {

    private final static Logger log = LoggerFactory.getLogger(AccountCheckStep.class);

    private Logger logger = LoggerFactory.getLogger(AccountCheckStep.class);

    @Resource
    private AccountCheck accountCheck;

    /**
     * @param stepContext 初始化校验信息
     */
    @Override
    public void beforeSegment(StepContext stepContext) {
        try {
            // The base setup runs first, so AccountCheck's preparation sees the context after it.
            // An error from either call is rethrown unchanged and stops the segment.
            super.beforeSegment(stepContext);
            this.accountCheck.beforeSegment(stepContext);
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public void writeChunk(StepContext stepContext, List<GlFmBranch> fmBranchList) {
        this.accountCheck.dealAccountCheck(stepContext, fmBranchList);
    }
}

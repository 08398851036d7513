/*
 * Reconciles the end-of-day posting summary file against its detail files. It passes summary type
 * EOD_SUM_POST_HIST and detail type EOD_POST_HIST to the shared sum-check component, which does
 * all the checking; the step keeps no state of its own.
 */
package com.dalnovex.accounting.job.service.eodfile;

import com.dalnovex.accounting.job.base.BatchFileDetailSumCheckComponent;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 获取总文件勾稽
 */
@Service("eodPostGetTotalCheckStep")
public class EodPostGetTotalCheckStep extends AbstractTStep {

    private static final Logger log = LoggerFactory.getLogger(EodPostGetTotalCheckStep.class);

    @Resource
    private BatchFileDetailSumCheckComponent batchFileDetailSumCheckComponent;

    @Override
    public void exe(NormalStepContext batchContext) {
        batchFileDetailSumCheckComponent.exe(batchContext, "EOD_SUM_POST_HIST", "EOD_POST_HIST");
    }

}

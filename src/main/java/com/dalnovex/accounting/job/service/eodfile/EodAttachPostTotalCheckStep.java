/*
 * Runs the detail/summary file check for end-of-day post-check files by calling
 * BatchFileDetailSumCheckComponent.exe with EOD_SUM_POST_CHECK and EOD_POST_CHECK. The second code
 * is the busi type that EodAttachPostDetailImportStep uses to select its detail files.
 */
package com.dalnovex.accounting.job.service.eodfile;

import com.dalnovex.accounting.job.base.BatchFileDetailSumCheckComponent;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("eodAttachPostTotalCheckStep")
public class EodAttachPostTotalCheckStep extends AbstractTStep {

    private static final Logger log = LoggerFactory
            .getLogger(EodAttachPostTotalCheckStep.class);

    @Resource
    private BatchFileDetailSumCheckComponent batchFileDetailSumCheckComponent;

    public void exe(NormalStepContext batchContext) {
        batchFileDetailSumCheckComponent.exe(batchContext,
                "EOD_SUM_POST_CHECK",
                "EOD_POST_CHECK");
    }

}

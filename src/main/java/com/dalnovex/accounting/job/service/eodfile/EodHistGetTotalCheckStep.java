/*
 * Runs the transaction-record total check as the Spring step bean eodHistGetTotalCheckStep through
 * a single delegation to BatchFileDetailSumCheckComponent.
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
 * EOD交易流水总分核验
 */
@Service("eodHistGetTotalCheckStep")
public class EodHistGetTotalCheckStep extends AbstractTStep {

    private static final Logger log = LoggerFactory.getLogger(EodHistGetTotalCheckStep.class);

    @Resource
    private BatchFileDetailSumCheckComponent batchFileDetailSumCheckComponent;

    /**
     * @description:交易流水导入总分往核验
     */
    @Override
    public void exe(NormalStepContext batchContext) {
        // These codes match EodHistGetDetailImportStep, which lists nodes under EOD_TRAN_HIST and
        // passes EOD_SUM_TRAN_HIST in afterSegment, which ties this check to that import.
        batchFileDetailSumCheckComponent.exe(batchContext,"EOD_SUM_TRAN_HIST","EOD_TRAN_HIST");
    }


}

/*
 * Runs the ledger-bill total check as the Spring step bean eodLedgerBillGetTotalCheckStep. Its
 * only work is one delegation to BatchFileDetailSumCheckComponent for the LEDGER_BILL file types.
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
 * EOD借据余额导入总分核验
 */
@Service("eodLedgerBillGetTotalCheckStep")
public class EodLedgerBillGetTotalCheckStep extends AbstractTStep {

    private static final Logger log = LoggerFactory.getLogger(EodLedgerBillGetTotalCheckStep.class);

    @Resource
    private BatchFileDetailSumCheckComponent batchFileDetailSumCheckComponent;

    /**
     * @description:EOD借据余额导入总分核验
     */
    @Override
    public void exe(NormalStepContext batchContext) {
        // The EOD_SUM_ code goes first and the detail code second, the same argument order every
        // total-check step in this package uses.
        batchFileDetailSumCheckComponent.exe(batchContext,"EOD_SUM_LEDGER_BILL_FILE_TYPE","EOD_LEDGER_BILL_FILE_TYPE");
    }
}

/*
 * Reconciles the "EOD_ACCT_CL" detail file against its "EOD_SUM_ACCT_CL" summary file by
 * delegating to the shared sum-check component, passing the summary type first and the detail type
 * second.
 */
package com.dalnovex.accounting.job.service.eodfile;

import com.dalnovex.accounting.job.base.BatchFileDetailSumCheckComponent;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 户口明细对账
 */
@Service("ledgerAcctClSumCheckStep")
public class LedgerAcctClSumCheckStep extends AbstractTStep {

    public static final String FILE_TYPE = "EOD_ACCT_CL";
    public static final String SUM_FILE_TYPE = "EOD_SUM_ACCT_CL";

    @Resource
    private BatchFileDetailSumCheckComponent batchFileDetailSumCheckComponent;

    public void exe(NormalStepContext batchContext) {
        batchFileDetailSumCheckComponent.exe(batchContext, SUM_FILE_TYPE, FILE_TYPE);
    }
}

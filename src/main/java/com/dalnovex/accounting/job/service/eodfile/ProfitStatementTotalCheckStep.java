/*
 * Reconciles the "RPT_PROFIT" report file against its "RPT_PROFIT_CHK" check file by delegating to
 * the shared report sum-check component, passing the check type first and the report type second.
 */
package com.dalnovex.accounting.job.service.eodfile;

import com.dalnovex.accounting.job.base.BatchRptFileDetailSumCheckComponent;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("profitStatementTotalCheckStep")
public class ProfitStatementTotalCheckStep extends AbstractTStep {

    private static final Logger log = LoggerFactory.getLogger(ProfitStatementTotalCheckStep.class);

    @Resource
    private BatchRptFileDetailSumCheckComponent batchRptFileDetailSumCheckComponent;

    public void exe(NormalStepContext batchContext) {
        batchRptFileDetailSumCheckComponent.exe(batchContext, "RPT_PROFIT_CHK", "RPT_PROFIT");
    }
}

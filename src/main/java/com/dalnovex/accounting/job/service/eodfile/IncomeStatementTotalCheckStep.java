/*
 * A batch step for the income statement detail/summary check, which passes check type
 * RPT_INCOME_CHK and business type RPT_INCOME, the same business type the processing step uses to
 * find its file, to the shared report-file check component.
 */
package com.dalnovex.accounting.job.service.eodfile;

import com.dalnovex.accounting.job.base.BatchRptFileDetailSumCheckComponent;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 利润明细表总分核对
 */
@Service("incomeStatementTotalCheckStep")
public class IncomeStatementTotalCheckStep extends AbstractTStep {

    private static final Logger log = LoggerFactory.getLogger(IncomeStatementTotalCheckStep.class);

    @Resource
    private BatchRptFileDetailSumCheckComponent batchRptFileDetailSumCheckComponent;

    public void exe(NormalStepContext batchContext) {
        batchRptFileDetailSumCheckComponent.exe(batchContext,"RPT_INCOME_CHK","RPT_INCOME");
    }
}

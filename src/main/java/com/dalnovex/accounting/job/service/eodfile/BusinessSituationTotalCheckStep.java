/*
 * Runs the shared report-file check for the business-situation report as a single non-partitioned
 * step, handing all of the work to BatchRptFileDetailSumCheckComponent.
 */
package com.dalnovex.accounting.job.service.eodfile;

import com.dalnovex.accounting.job.base.BatchRptFileDetailSumCheckComponent;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("businessSituationTotalCheckStep")
public class BusinessSituationTotalCheckStep extends AbstractTStep {

    private static final Logger log = LoggerFactory.getLogger(BusinessSituationTotalCheckStep.class);

    @Resource
    private BatchRptFileDetailSumCheckComponent batchRptFileDetailSumCheckComponent;

    @Override
    public void exe(NormalStepContext batchContext) {
        // Passes the check type RPT_BUSINESS_CHK together with RPT_BUSINESS, the same type
        // BusinessSituationProcessStep uses to find its file definition.
        batchRptFileDetailSumCheckComponent.exe(batchContext, "RPT_BUSINESS_CHK", "RPT_BUSINESS");
    }
}

/*
 * Runs the summary check for the pre-year-end business situation file by passing the batch context
 * to the shared detail-sum check component. It gives the component the check file type and the
 * detail file type; the detail type is the same one the processing step reads.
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
 * Description: 业务状况年结前表汇总校验
 */
@Service("businessSituationBeforeTotalCheckStep")
public class BusinessSituationBeforeTotalCheckStep extends AbstractTStep {
    private static final Logger log = LoggerFactory.getLogger(BusinessSituationBeforeTotalCheckStep.class);
    @Resource
    private BatchRptFileDetailSumCheckComponent batchRptFileDetailSumCheckComponent;

    /**
     * Both business type codes must match entries the component can resolve, the second being the
     * type used by the processing step.
     */
    @Override
    public void exe(NormalStepContext batchContext) {
        //业务状况年结前表汇总校验
        batchRptFileDetailSumCheckComponent.exe(batchContext, "RPT_BUSINESS_BEFORE_CHK", "RPT_BUSINESS_BEFORE");
    }
}

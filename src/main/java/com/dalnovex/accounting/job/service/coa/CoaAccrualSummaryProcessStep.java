/*
 * Batch step, registered as the bean coaAccrualSummaryProcessStep, that makes a single call to
 * CoaSummaryService.coaAccrualSummaryProcess and does not read the step context it receives.
 */
package com.dalnovex.accounting.job.service.coa;

import com.dalnovex.accounting.coasummary.api.CoaSummaryService;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * @describe : 应计分析加工
 *
 */
@Service("coaAccrualSummaryProcessStep")
public class CoaAccrualSummaryProcessStep extends AbstractTStep {

	private static final Logger log = LoggerFactory.getLogger(CoaAccrualSummaryProcessStep.class);

	@Resource
	private CoaSummaryService coaSummaryService;

	@Override
	public void exe(NormalStepContext normalStepContext) {
		// Nothing here catches exceptions, so a failure in the processing propagates out of exe
		// and fails the step.
		coaSummaryService.coaAccrualSummaryProcess();
	}

}

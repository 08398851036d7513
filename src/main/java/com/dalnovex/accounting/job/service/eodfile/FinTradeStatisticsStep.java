/*
 * Batch step that runs the financial adjustment processing by calling vatFinAdjustServiceDeal on
 * the CZ implementation, with no input from the step context.
 */
package com.dalnovex.accounting.job.service.eodfile;

import com.dalnovex.accounting.vat.service.VatFinAdjustServiceCZImpl;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * @Note:									财务调整任务	
 *
 */
@Service("finTradeStatisticsStep")
public class FinTradeStatisticsStep extends AbstractTStep {

    private static final Logger log = LoggerFactory.getLogger(FinTradeStatisticsStep.class);
    
    @Resource
    private VatFinAdjustServiceCZImpl vatFinAdjustServiceCZ;
    
	@Override
	public void exe(NormalStepContext normalStepContext) {

		// The step context is not read, so every run makes the same call, and any exception thrown
		// by the service ends the step.
		this.vatFinAdjustServiceCZ.vatFinAdjustServiceDeal();

	}
}

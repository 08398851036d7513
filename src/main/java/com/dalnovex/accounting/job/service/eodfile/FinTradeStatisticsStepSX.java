/*
 * Batch step for the summary-level financial adjustment, which calls vatFinAdjustServiceDeal on
 * the SX implementation, with no input from the step context.
 */
package com.dalnovex.accounting.job.service.eodfile;

import com.dalnovex.accounting.vat.service.VatFinAdjustServiceSXImpl;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * @Note:									财务调整 汇总层任务	
 *
 */
@Service("finTradeStatisticsStepSX")
public class FinTradeStatisticsStepSX extends AbstractTStep {

    private static final Logger log = LoggerFactory.getLogger(FinTradeStatisticsStepSX.class);

    @Resource
    private VatFinAdjustServiceSXImpl vatFinAdjustServiceSX;

	@Override
	public void exe(NormalStepContext normalStepContext) {

		// The step adds no checks or parameters, so the result depends only on what the SX service
		// reads itself.
		this.vatFinAdjustServiceSX.vatFinAdjustServiceDeal();

	}
}

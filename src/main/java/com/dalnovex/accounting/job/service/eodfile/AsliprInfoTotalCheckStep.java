/*
 * Batch step that hands the balance-sheet check to BatchRptFileDetailSumCheckComponent. It passes
 * the step context together with RPT_ASLIPR_CHK and RPT_ASLIPR, the second being the same busiType
 * code that AsliprInfoProcessStep uses to find its file definition and to record read failures.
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
 * @describe : 资产负债表校验处理
 *
 */
@Service("asliprInfoTotalCheckStep")
public class AsliprInfoTotalCheckStep extends AbstractTStep {

	private static final Logger log = LoggerFactory.getLogger(AsliprInfoTotalCheckStep.class);

	@Resource
    private BatchRptFileDetailSumCheckComponent batchRptFileDetailSumCheckComponent;

	@Override
	public void exe(NormalStepContext batchContext) {
		batchRptFileDetailSumCheckComponent.exe(batchContext, "RPT_ASLIPR_CHK", "RPT_ASLIPR");
	}

}

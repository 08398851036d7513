/*
 * Runs a batch segment step over GlFmBranch items, handing segment setup and each chunk to
 * VatCmptDraftDataService. Only getNamePace differs from VatCmptDataFirstStepSX, which uses the
 * same service, so the two steps are told apart by their name suffix. Partition setup and
 * condition building are inherited.
 */
package com.dalnovex.accounting.job.service.vat;

import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.vat.service.vatCmptShare.VatCmptDraftDataService;
import com.dalnovex.comet.batch.BatchProfile;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

/**
 * @Description 批量报表计算--公共建设征收报表(总账)第一行的计算
 */
@Component
public class VatCmptDataFirstStep extends BaseSegmentStep<GlFmBranch, GlFmBranch> {
	/**
	 * 此类实现:公共建设征收报表最核心的每个方法及相关内部方法
	 */
	@Resource
	private VatCmptDraftDataService vatCmptDraftDataService;

	@Override
	public void beforeSegment(StepContext stepContext) {
		vatCmptDraftDataService.beforeSegment(stepContext);
	}

	@Override
	public String getNamePace(String param) {
		final String params = "vatCmptDataFirstStep";
		String nameSpace = null;
		if (BatchProfile.getNamespace() == null) {
			nameSpace = getTClass().getName();
		} else {
			nameSpace = BatchProfile.getNamespace();
		}
		// For example, with a namespace of "vat" this returns "vat.vatCmptDataFirstStep".
		return nameSpace + "." + params;
	}

	public void writeChunk(final StepContext stepContext, List<GlFmBranch> item) {
		vatCmptDraftDataService.genReport(stepContext, item);
	}

}

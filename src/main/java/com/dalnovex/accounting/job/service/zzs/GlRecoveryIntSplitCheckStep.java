/*
 * Batch step that validates recovery-interest split data. It asks the summary file access service
 * registered for the summary file type to check the summary type against the detail file type.
 */
package com.dalnovex.accounting.job.service.zzs;

import com.dalnovex.accounting.engine.fileaccess.api.SumFileAccessService;
import com.dalnovex.accounting.engine.fileaccess.enums.FileTypeEnum;
import com.dalnovex.accounting.engine.fileaccess.factory.SumFileAccessFactory;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 增值税回收利息拆分数据校验Step
 */
@Service("glRecoveryIntSplitCheckStep")
public class GlRecoveryIntSplitCheckStep extends AbstractTStep{

	@Resource
	private SumFileAccessFactory sumFileAccessFactory;

	@Override
	public void exe(NormalStepContext normalStepContext) {
		SumFileAccessService summaryFileAccess = sumFileAccessFactory.getInstance(FileTypeEnum.RECOVERY_INTEREST_SPLIT_SUM.getCode());
		// Argument order matters here: the summary type code, which is also the key used to obtain
		// the service, comes first, and the detail type code comes second.
		summaryFileAccess.fileCheck(FileTypeEnum.RECOVERY_INTEREST_SPLIT_SUM.getCode(),
				FileTypeEnum.RECOVERY_INTEREST_SPLIT.getCode());
	}
}

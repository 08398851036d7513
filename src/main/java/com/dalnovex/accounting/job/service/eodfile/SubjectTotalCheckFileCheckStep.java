/*
 * Checks the subject total-check summary file against its detail file, using the service chosen
 * for the summary file type.
 */
package com.dalnovex.accounting.job.service.eodfile;

import com.dalnovex.accounting.engine.fileaccess.api.SumFileAccessService;
import com.dalnovex.accounting.engine.fileaccess.enums.FileTypeEnum;
import com.dalnovex.accounting.engine.fileaccess.factory.SumFileAccessFactory;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * <h1>科目总账核对文件检查Step</h1>
 */
@Service("subjectTotalCheckFileCheckStep")
public class SubjectTotalCheckFileCheckStep extends AbstractTStep {
	@Resource
	private SumFileAccessFactory sumFileAccessFactory;

	/**
	 * 校验二次汇总文件与明细文件
	 */
	public void exe(NormalStepContext normalStepContext) {
		// The service is chosen by the summary type, and both the summary and the detail type
		// codes are passed to the check.
		SumFileAccessService summaryFileAccessTotal = sumFileAccessFactory.getInstance(FileTypeEnum.SUBJECT_TOTAL_CHECK_SUM.getCode());
		summaryFileAccessTotal.fileCheck(FileTypeEnum.SUBJECT_TOTAL_CHECK_SUM.getCode(), FileTypeEnum.SUBJECT_TOTAL_CHECK.getCode());
	}

}

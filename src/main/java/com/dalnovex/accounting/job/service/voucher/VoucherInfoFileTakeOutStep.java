/*
 * Batch step that extracts voucher data to a file by delegating to a take-out service. The factory
 * picks the service by the VOUCHER_INFO flag code, and the same code is then passed to that
 * service as the extract flag.
 */
package com.dalnovex.accounting.job.service.voucher;

import com.dalnovex.accounting.engine.fileaccess.enums.FileTypeEnum;
import com.dalnovex.accounting.engine.filetakeout.api.GlFileTakeOutService;
import com.dalnovex.accounting.engine.filetakeout.enums.FileTakeOutFlagEnum;
import com.dalnovex.accounting.engine.filetakeout.factory.GlFileTakeOutFactory;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 实现功能:凭证表提数
 */
@Service("voucherInfoFileTakeOutStep")
public class VoucherInfoFileTakeOutStep extends AbstractTStep{

	@Resource
	private GlFileTakeOutFactory glFileTakeOutFactory;

	@Override
	public void exe(NormalStepContext normalStepContext) {
		GlFileTakeOutService glFileTakeOutService = glFileTakeOutFactory.getInstance(FileTakeOutFlagEnum.VOUCHER_INFO.getCode());
		// The EOD file type code selects which kind of file is produced, and the third argument is
		// deliberately passed as null.
		glFileTakeOutService.fileTakeOut(FileTakeOutFlagEnum.VOUCHER_INFO.getCode(), FileTypeEnum.EOD.getCode(), null);
	}
}

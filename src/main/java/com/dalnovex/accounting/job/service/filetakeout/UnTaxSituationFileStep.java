/*
 * Batch step that produces the outbound file for the UN_TAX_BUSI_SITUATION_INFO flag. It reads the
 * file type from the step parameters and uses the system run date, then passes both to the
 * take-out service the factory returns for that flag.
 */
package com.dalnovex.accounting.job.service.filetakeout;

import com.dalnovex.accounting.engine.fileaccess.enums.FileTypeEnum;
import com.dalnovex.accounting.engine.filetakeout.api.GlFileTakeOutService;
import com.dalnovex.accounting.engine.filetakeout.enums.FileTakeOutFlagEnum;
import com.dalnovex.accounting.engine.filetakeout.factory.GlFileTakeOutFactory;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import java.util.Date;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 新税金科目余额表 对外文件
 */
@Service("unTaxSituationFileStep")
public class UnTaxSituationFileStep extends AbstractTStep {
	private static final Logger log = LoggerFactory.getLogger(UnTaxSituationFileStep.class);

	@Resource
	private GlFileTakeOutFactory glFileTakeOutFactory;

	@Resource
	private GlStor glStor;

	/**
	 * All file generation happens inside the single fileTakeOut call, and any exception from it
	 * leaves this method uncaught.
	 */
	public void exe(NormalStepContext batchContext) {
		// 根据传入的参数类型选择日终或日间, 未传入时默认日终
		String fileType = (String) batchContext.getParam("fileType");
		// Always the current run date; unlike the number-warehouse step, there is no switch to the
		// last run date.
		Date date = this.glStor.getGlSystem().getRunDate();
		// Logged at error level before the default is applied, so an absent fileType shows as null
		// in the log.
		log.error("UnTaxSituationFileStep.fileType = "+fileType);
		log.error("UnTaxSituationFileStep.date = "+date);
		if (BusiUtil.isNull(fileType)) {
			fileType = FileTypeEnum.EOD.getCode();
		}
		// One flag code picks the service implementation and is handed to fileTakeOut as the file
		// identifier.
		GlFileTakeOutService glFileTakeOutService = glFileTakeOutFactory.getInstance(FileTakeOutFlagEnum.UN_TAX_BUSI_SITUATION_INFO.getCode());
		glFileTakeOutService.fileTakeOut(FileTakeOutFlagEnum.UN_TAX_BUSI_SITUATION_INFO.getCode(), fileType, date);

	}
}

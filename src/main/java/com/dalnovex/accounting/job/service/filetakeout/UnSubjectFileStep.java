/*
 * Batch step that produces the outbound file for the UN_SUBJECT_INFO flag. It reads the file type
 * from the step parameters and takes the system run date, then hands both to the take-out service
 * the factory returns for that flag.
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
 * 新科目定义表 对外文件
 */
@Service("unSubjectFileStep")
public class UnSubjectFileStep extends AbstractTStep {

	private static final Logger log = LoggerFactory.getLogger(UnSubjectFileStep.class);

	@Resource
	private GlFileTakeOutFactory glFileTakeOutFactory;

	@Resource
	private GlStor glStor;

	/**
	 * File generation is done entirely by the single fileTakeOut call; exceptions from it are not
	 * caught here.
	 */
	public void exe(NormalStepContext batchContext) {
		// 根据传入的参数类型选择日终或日间, 未传入时默认日终
		String fileType = (String) batchContext.getParam("fileType");
		// Always the current run date; no parameter here switches to the last run date.
		Date date = this.glStor.getGlSystem().getRunDate();
		// Logged at error level before defaulting, so a missing fileType is logged as null
		// although EOD is then used.
		log.error("UnSubjectFileStep.fileType = "+fileType);
		log.error("UnSubjectFileStep.date = "+date);
		if (BusiUtil.isNull(fileType)) {
			fileType = FileTypeEnum.EOD.getCode();
		}
		// The same flag code picks the service and is passed again to fileTakeOut.
		GlFileTakeOutService glFileTakeOutService = glFileTakeOutFactory.getInstance(FileTakeOutFlagEnum.UN_SUBJECT_INFO.getCode());
		glFileTakeOutService.fileTakeOut(FileTakeOutFlagEnum.UN_SUBJECT_INFO.getCode(), fileType, date);

	}
}

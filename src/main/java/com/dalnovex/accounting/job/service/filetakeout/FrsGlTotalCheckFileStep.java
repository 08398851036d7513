/*
 * Batch step that collects fileType, tranDate, systemId and branch from the step context into a
 * string map keyed branch, fileType, systemId and date. It then hands the map to the take-out
 * service the factory returns for FRS_TOTAL_CHECK_INFO. The file type code given to the service is
 * always INP, while the context's fileType reaches it only through the map. The date is passed
 * twice: once converted with BusiUtil.convertStr2Date, and once as the raw string under the date
 * key.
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

import java.util.HashMap;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 资负表平衡状态核查
 *
 */
@Service("frsGlTotalCheckFileStep")
public class FrsGlTotalCheckFileStep extends AbstractTStep {
	/** 日志对象  **/
	private static final Logger log = LoggerFactory.getLogger(FrsGlTotalCheckFileStep.class);

	@Resource
	private GlFileTakeOutFactory glFileTakeOutFactory;

	@Resource
	private GlStor glStor;

	@Override
	public void exe(NormalStepContext batchContext) {
		String fileType = (String) batchContext.getParam("fileType");
		// The context key is tranDate, but the map stores the value under date.
		String date =  (String) batchContext.getParam("tranDate");
		String systemId =  (String) batchContext.getParam("systemId");
        String branch =  (String) batchContext.getParam("branch");
		log.error("frsGlTotalCheckFileStep.fileType = " + fileType);
		log.error("frsGlTotalCheckFileStep.date = " + date);

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("branch", branch);
		params.put("fileType", fileType);
		params.put("systemId", systemId);
		params.put("date", date);

        // Selecting the service and calling it use the same FRS_TOTAL_CHECK_INFO code; changing
        // one without the other would send the request to a service built for a different flag.
        GlFileTakeOutService glFileTakeOutService = glFileTakeOutFactory.getInstance(FileTakeOutFlagEnum.FRS_TOTAL_CHECK_INFO.getCode());
        glFileTakeOutService.fileTakeOut(FileTakeOutFlagEnum.FRS_TOTAL_CHECK_INFO.getCode(), FileTypeEnum.INP.getCode(), BusiUtil.convertStr2Date(date), params);

	}
}

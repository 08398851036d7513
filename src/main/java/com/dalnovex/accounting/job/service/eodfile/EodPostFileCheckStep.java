/*
 * Runs the summary file check for CRK end-of-day posting. The factory picks the service registered
 * for the summary file type, and fileCheck receives the summary type first, then the detail type,
 * then the CRK system code.
 */
package com.dalnovex.accounting.job.service.eodfile;

import com.dalnovex.accounting.engine.fileaccess.api.SumFileAccessService;
import com.dalnovex.accounting.engine.fileaccess.enums.FileSystemEnum;
import com.dalnovex.accounting.engine.fileaccess.enums.FileTypeEnum;
import com.dalnovex.accounting.engine.fileaccess.factory.SumFileAccessFactory;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service("eodPostFileCheckStep")
public class EodPostFileCheckStep extends AbstractTStep {
	@Resource
	private SumFileAccessFactory sumFileAccessFactory;

    public void exe(NormalStepContext normalStepContext) {
    	SumFileAccessService summaryFileAccess = sumFileAccessFactory.getInstance(FileTypeEnum.EOD_SUM_POST_CRK.getCode());
        summaryFileAccess.fileCheck(FileTypeEnum.EOD_SUM_POST_CRK.getCode(),FileTypeEnum.EOD_POST_CRK.getCode(), FileSystemEnum.CRK.getCode());
    }

}

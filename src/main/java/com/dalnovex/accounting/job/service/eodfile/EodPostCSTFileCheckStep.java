/*
 * Runs the file check for the CST end-of-day post files through a SumFileAccessService picked by
 * file type.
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

@Service("eodPostCSTFileCheckStep")
public class EodPostCSTFileCheckStep extends AbstractTStep {
    @Resource
    private SumFileAccessFactory sumFileAccessFactory;

    public void exe(NormalStepContext normalStepContext) {
        // The factory is keyed by the summary file type, and fileCheck receives the summary type
        // first, then the detail post type, then the CST system code.
        SumFileAccessService summaryFileAccess = sumFileAccessFactory.getInstance(FileTypeEnum.EOD_SUM_POST_CST.getCode());
        summaryFileAccess.fileCheck(FileTypeEnum.EOD_SUM_POST_CST.getCode(), FileTypeEnum.EOD_POST_CST.getCode(), FileSystemEnum.CST.getCode());
    }
}

/*
 * Checks the end-of-day posting amount summary file for the CST file system. The factory picks the
 * sum-file service registered for EOD_POST_AMOUNT_SUM. That service's fileCheck is called with the
 * same type code, the CST system code and a null first argument.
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

/**
 * 文件校验
 */
@Service("eodPostSumCSTFileCheckStep")
public class EodPostSumCSTFileCheckStep extends AbstractTStep {

    @Resource
    private SumFileAccessFactory sumFileAccessFactory;

    @Override
    public void exe(NormalStepContext normalStepContext) {
        SumFileAccessService sumFileAccessService = sumFileAccessFactory.getInstance(FileTypeEnum.EOD_POST_AMOUNT_SUM.getCode());
        // The same type code both selects the service and names the file type being checked.
        sumFileAccessService.fileCheck(null,FileTypeEnum.EOD_POST_AMOUNT_SUM.getCode(), FileSystemEnum.CST.getCode());
    }
}

/*
 * Runs the file check for tax-free summary files of the CLM system. The access service that runs
 * it is picked by the factory for the EOD_TAX_FREE_SUM type code.
 */
package com.dalnovex.accounting.job.service.eodfile;

import com.dalnovex.accounting.engine.fileaccess.api.SumFileAccessService;
import com.dalnovex.accounting.engine.fileaccess.enums.FileSystemEnum;
import com.dalnovex.accounting.engine.fileaccess.enums.FileTypeEnum;
import com.dalnovex.accounting.engine.fileaccess.factory.SumFileAccessFactory;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 汇总文件检查
 *
 */
@Service("eodTaxFreeSumFileCheckStep")
public class EodTaxFreeSumFileCheckStep extends AbstractTStep {

    private static final Logger log = LoggerFactory.getLogger(EodTaxFreeSumFileCheckStep.class);

    @Resource
    private SumFileAccessFactory sumFileAccessFactory;

    @Override
    public void exe(NormalStepContext normalStepContext) {
        // 获取文件操作接口实例
        SumFileAccessService summaryFileAccessCcs = sumFileAccessFactory
            .getInstance(FileTypeEnum.EOD_TAX_FREE_SUM.getCode());
        // 校验文件
        summaryFileAccessCcs.fileCheck(null, FileTypeEnum.EOD_TAX_FREE_SUM.getCode(), FileSystemEnum.CLM.getCode());
    }
}

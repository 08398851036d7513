/*
 * Runs the EOD_POST_AMOUNT_SUM file check twice, once for the FIN file-system code and once for
 * the VIS code.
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

@Service("bsGlPostSumFileCheckStep")
public class BsGlPostSumFileCheckStep extends AbstractTStep {
    private static final Logger log = LoggerFactory.getLogger(BsGlPostSumFileCheckStep.class);
    
    @Resource
    private SumFileAccessFactory sumFileAccessFactory;

    /**
     * Both checks use one service taken from the factory by the amount-sum type. The first
     * argument is null in each call. The VIS check runs only after the FIN check returns, so an
     * exception from the FIN check skips it.
     */
    public void exe(NormalStepContext normalStepContext) {
        SumFileAccessService summaryFileAccessCcs = this.sumFileAccessFactory.getInstance(FileTypeEnum.EOD_POST_AMOUNT_SUM.getCode());
        summaryFileAccessCcs.fileCheck(null, FileTypeEnum.EOD_POST_AMOUNT_SUM.getCode(), FileSystemEnum.FIN.getCode());
        summaryFileAccessCcs.fileCheck(null, FileTypeEnum.EOD_POST_AMOUNT_SUM.getCode(), FileSystemEnum.VIS.getCode());
    }
}

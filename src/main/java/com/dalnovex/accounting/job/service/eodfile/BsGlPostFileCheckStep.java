/*
 * Runs one file check that pairs the EOD_SUM_POST summary file type with the EOD_POST detail type.
 */
package com.dalnovex.accounting.job.service.eodfile;

import com.dalnovex.accounting.engine.fileaccess.api.SumFileAccessService;
import com.dalnovex.accounting.engine.fileaccess.enums.FileTypeEnum;
import com.dalnovex.accounting.engine.fileaccess.factory.SumFileAccessFactory;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("bsGlPostFileCheckStep")
public class BsGlPostFileCheckStep extends AbstractTStep {
    private static final Logger log = LoggerFactory.getLogger(BsGlPostFileCheckStep.class);

    @Resource
    private SumFileAccessFactory sumFileAccessFactory;
    
    /**
     * The factory picks the service by the summary type's code. fileCheck then receives the
     * summary type first and the detail type second.
     */
    public void exe(NormalStepContext normalStepContext) {
        SumFileAccessService summaryFileAccessCcs = this.sumFileAccessFactory.getInstance(FileTypeEnum.EOD_SUM_POST.getCode());
        summaryFileAccessCcs.fileCheck(FileTypeEnum.EOD_SUM_POST.getCode(), FileTypeEnum.EOD_POST.getCode());
    }
}

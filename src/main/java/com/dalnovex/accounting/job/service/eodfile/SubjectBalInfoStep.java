/*
 * Produces the end-of-day subject balance information file through the take-out service chosen for
 * that file type.
 */
package com.dalnovex.accounting.job.service.eodfile;

import com.dalnovex.accounting.engine.fileaccess.enums.FileTypeEnum;
import com.dalnovex.accounting.engine.filetakeout.api.GlFileTakeOutService;
import com.dalnovex.accounting.engine.filetakeout.factory.GlFileTakeOutFactory;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 科目余额信息
 *
 */
@Service("subjectBalInfoStep")
public class SubjectBalInfoStep extends AbstractTStep {
    private static final Logger log = LoggerFactory.getLogger(SubjectBalInfoStep.class);

    @Resource
    private GlFileTakeOutFactory glFileTakeOutFactory;

    public void exe(NormalStepContext normalStepContext) {
        // The service is chosen by the SUBJECT_BAL_INFO type, and the same code is passed back in
        // so it knows which file to produce.
        GlFileTakeOutService subjectBalInfo = glFileTakeOutFactory.getInstance(FileTypeEnum.SUBJECT_BAL_INFO.getCode());
        // The value "EOD" is passed as the second argument and null as the third.
        subjectBalInfo.fileTakeOut(FileTypeEnum.SUBJECT_BAL_INFO.getCode(), "EOD", null);
    }
}

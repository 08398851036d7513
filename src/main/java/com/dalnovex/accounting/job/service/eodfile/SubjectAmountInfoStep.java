/*
 * Produces the subject balance table output with one call to the take-out service the factory
 * returns for SUBJECT_AMOUNT_INFO.
 */
package com.dalnovex.accounting.job.service.eodfile;

import com.dalnovex.accounting.engine.fileaccess.enums.FileTypeEnum;
import com.dalnovex.accounting.engine.filetakeout.api.GlFileTakeOutService;
import com.dalnovex.accounting.engine.filetakeout.factory.GlFileTakeOutFactory;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import javax.annotation.Resource;

import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Service;

/**
 * 生产科目余额表数据
 *
 */
@Service("subjectAmountInfoStep")
@Slf4j
public class SubjectAmountInfoStep extends AbstractTStep {

    @Resource
    private GlFileTakeOutFactory glFileTakeOutFactory;

    @Override
    public void exe(NormalStepContext normalStepContext) {
        GlFileTakeOutService subjectAmountInFo = glFileTakeOutFactory.getInstance(FileTypeEnum.SUBJECT_AMOUNT_INFO.getCode());
        // The same type code picks the service and is passed to it, together with the fixed value
        // EOD and null as the last argument.
        subjectAmountInFo.fileTakeOut(FileTypeEnum.SUBJECT_AMOUNT_INFO.getCode(),"EOD",null);
    }
}

/*
 * Runs the file check for the post-refinement subject amount summary file against its detail file
 * type.
 */
package com.dalnovex.accounting.job.service.eodfile;

import com.dalnovex.accounting.engine.fileaccess.api.SumFileAccessService;
import com.dalnovex.accounting.engine.fileaccess.enums.FileTypeEnum;
import com.dalnovex.accounting.engine.fileaccess.factory.SumFileAccessFactory;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 精细化后汇总文件校验
 */
@Service("subjectAmountAfterFileCheckStep")
public class SubjectAmountAfterFileCheckStep extends AbstractTStep {

    @Resource
    private SumFileAccessFactory sumFileAccessFactory;

    public void exe(NormalStepContext normalStepContext) {
        // The factory picks the service by the summary file type. fileCheck receives the summary
        // type first and the detail type second.
        SumFileAccessService summaryFileAccessAfter = sumFileAccessFactory.getInstance(FileTypeEnum.SUBJECT_AMOUNT_AFTER_SUM.getCode());
        summaryFileAccessAfter.fileCheck(FileTypeEnum.SUBJECT_AMOUNT_AFTER_SUM.getCode(), FileTypeEnum.SUBJECT_AMOUNT_AFTER.getCode());
    }
}

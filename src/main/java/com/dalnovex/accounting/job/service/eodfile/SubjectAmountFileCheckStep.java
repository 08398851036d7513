/*
 * Checks the day and before subject balance files for the partition's systemId, each against its
 * summary file, through the service the factory returns for the summary type.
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
 * 科目余额账表文件检查
 *
 */
@Service("subjectAmountFileCheckStep")
public class SubjectAmountFileCheckStep extends AbstractTStep {

    @Resource
    private SumFileAccessFactory sumFileAccessFactory;

    @Override
    public void exe(NormalStepContext normalStepContext) {
        // systemId is passed to both checks exactly as read from the context, including null.
        String systemId = (String)normalStepContext.getParam("systemId");
        //当日空余额汇总
        SumFileAccessService summaryFileAccessDay = sumFileAccessFactory.getInstance(FileTypeEnum.SUBJECT_AMOUNT_DAY_SUM.getCode());
        // Each call takes the summary type and then the detail type it is checked against: DAY_SUM
        // with DAY here, BEFORE_SUM with BEFORE below.
        summaryFileAccessDay.fileCheck(FileTypeEnum.SUBJECT_AMOUNT_DAY_SUM.getCode(), FileTypeEnum.SUBJECT_AMOUNT_DAY.getCode(),systemId);
        //当前空余额汇总
        SumFileAccessService summaryFileAccessBefore = sumFileAccessFactory.getInstance(FileTypeEnum.SUBJECT_AMOUNT_BEFORE_SUM.getCode());
        summaryFileAccessBefore.fileCheck(FileTypeEnum.SUBJECT_AMOUNT_BEFORE_SUM.getCode(), FileTypeEnum.SUBJECT_AMOUNT_BEFORE.getCode(),systemId);
    }
}

/*
 * Checks the tax subject-amount summary file against its detail file, using the service chosen for
 * the summary file type.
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
 * <h1>科目金额税务文件检查Step</h1>
 *
 * @ClassName: SubjectAmountTaxFileCheckStep
 * @Description: 科目金额税务文件 检查
 */
@Service("subjectAmountTaxFileCheckStep")
public class SubjectAmountTaxFileCheckStep extends AbstractTStep {
    @Resource
    private SumFileAccessFactory sumFileAccessFactory;


    /**
     * 校验二次汇总文件与明细文件
     */
    public void exe(NormalStepContext normalStepContext) {
        // The service is chosen by the summary type, and both the summary and the detail type are
        // passed so the check can pair the two files.
        SumFileAccessService summaryFileAccessTax = sumFileAccessFactory.getInstance(FileTypeEnum.SUBJECT_AMOUNT_TAX_SUM.getCode());
        summaryFileAccessTax.fileCheck(FileTypeEnum.SUBJECT_AMOUNT_TAX_SUM.getCode(), FileTypeEnum.SUBJECT_AMOUNT_TAX.getCode());

    }

}

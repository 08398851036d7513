/*
 * Checks the credit summary file against its detail files in a single non-partitioned step.
 */
package com.dalnovex.accounting.job.service.eodfile;

import com.dalnovex.accounting.engine.fileaccess.api.SumFileAccessService;
import com.dalnovex.accounting.engine.fileaccess.enums.FileTypeEnum;
import com.dalnovex.accounting.engine.fileaccess.factory.SumFileAccessFactory;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service("creditSumFileStep")
public class CreditSumFileStep extends AbstractTStep {

    @Resource
    private SumFileAccessFactory sumFileAccessFactory;

    @Override
    public void exe(NormalStepContext normalStepContext) {
        // The factory chooses the access service by the EOD_SUM_VAT_REL code. fileCheck then
        // receives that type together with EOD_VAT_REL, the type whose files CreditDetailFileStep
        // lists and loads.
        SumFileAccessService summaryFileAccess = sumFileAccessFactory.getInstance(FileTypeEnum.EOD_SUM_VAT_REL.getCode());
        summaryFileAccess.fileCheck(FileTypeEnum.EOD_SUM_VAT_REL.getCode(), FileTypeEnum.EOD_VAT_REL.getCode());
    }
}

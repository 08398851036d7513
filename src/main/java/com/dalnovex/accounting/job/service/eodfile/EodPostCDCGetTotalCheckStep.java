/*
 * Runs the total check for the day and end-of-day transaction files as the Spring step bean
 * eodPostCDCGetTotalCheckStep, delegating once to BatchFileDetailSumCheckComponent.
 */
package com.dalnovex.accounting.job.service.eodfile;

import com.dalnovex.accounting.engine.fileaccess.enums.FileTypeEnum;
import com.dalnovex.accounting.job.base.BatchFileDetailSumCheckComponent;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 日间日终交易流水总分核验
 *
 */
@Service("eodPostCDCGetTotalCheckStep")
public class EodPostCDCGetTotalCheckStep extends AbstractTStep {

    private static final Logger log = LoggerFactory.getLogger(EodPostCDCGetTotalCheckStep.class);

    @Resource
    private BatchFileDetailSumCheckComponent batchFileDetailSumCheckComponent;

    /**
     * @description:日间日终交易流水总分往核验
     */
    @Override
    public void exe(NormalStepContext batchContext) {
        // Unlike the sibling steps, both codes come from FileTypeEnum instead of string literals,
        // still with the summary code first and the detail code second.
        batchFileDetailSumCheckComponent.exe(batchContext, FileTypeEnum.EOD_SUM_POST_HIST_CST.getCode(),FileTypeEnum.EOD_POST_HIST_CST.getCode());
    }


}

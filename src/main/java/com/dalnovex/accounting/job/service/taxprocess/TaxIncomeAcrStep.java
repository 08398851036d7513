/*
 * Single-run step whose exe delegates wholly to the income tax history service's getTaxIncomeAcr,
 * passing nothing from the step context.
 */
package com.dalnovex.accounting.job.service.taxprocess;

import com.dalnovex.accounting.tax.api.IncomeTaxHistService;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 客户应纳增值税分摊
 */
@Service("taxIncomeAcrStep")
public class TaxIncomeAcrStep extends AbstractTStep {
    @Resource
    private IncomeTaxHistService incomeTaxHistService;

    @Override
    public void exe(NormalStepContext normalStepContext) {
        incomeTaxHistService.getTaxIncomeAcr();
    }
}

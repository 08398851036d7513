/*
 * Hands the whole reserve-accounting run to IResverAccounting.execute, without using the step
 * context.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.api.IResverAccounting;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("reserveAccountingStep")
public class ReserveAccountingStep extends AbstractTStep {
    private static final Logger log = LoggerFactory.getLogger(ReserveAccountingStep.class);
    @Resource
    private IResverAccounting iResverAccounting;


    @Override
    public void exe(NormalStepContext normalStepContext) {
        // No exception is caught here, so a failure in execute leaves exe and reaches the batch
        // framework.
        iResverAccounting.execute();
    }
}

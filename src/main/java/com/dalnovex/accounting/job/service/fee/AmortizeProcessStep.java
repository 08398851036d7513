/*
 * Runs fee amortization as a single batch step by calling AmortBaseService.amortizeProcess, with
 * nothing read from the step context.
 */
package com.dalnovex.accounting.job.service.fee;

import com.dalnovex.accounting.fee.api.AmortBaseService;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("amortizeProcessStep")
public class AmortizeProcessStep extends AbstractTStep {

    private static final Logger log = LoggerFactory.getLogger(AmortizeProcessStep.class);

    @Resource
    private AmortBaseService amortBaseService;

    /**
     * Exceptions from the amortization service are not caught here and reach the batch framework.
     */
    public void exe(NormalStepContext normalStepContext) {

        amortBaseService.amortizeProcess();
    }
}

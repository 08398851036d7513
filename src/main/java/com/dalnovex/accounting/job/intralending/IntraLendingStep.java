/*
 * Batch step registered as intraLendingStep. Each run logs its start and then delegates the whole
 * job to IntraLending.execute(), ignoring the step context it receives.
 */
package com.dalnovex.accounting.job.intralending;

import com.dalnovex.accounting.intralending.api.IntraLending;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("intraLendingStep")
public class IntraLendingStep extends AbstractTStep {

    private Logger logger = LoggerFactory.getLogger(IntraLendingStep.class);

    @Resource
    private IntraLending intraLending;

    @Override
    public void exe(NormalStepContext normalStepContext) {
        logger.info("begin deal IntraLendingStep ... ");
        // Any exception from execute() leaves exe unchanged, since nothing here catches it.
        intraLending.execute();
    }
}

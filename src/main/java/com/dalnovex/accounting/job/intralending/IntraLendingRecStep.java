/*
 * Batch step registered as intraLendingRecStep. Each run logs its start and then delegates the
 * whole job to IntraLendingRec.execute(), ignoring the step context it receives.
 */
package com.dalnovex.accounting.job.intralending;

import com.dalnovex.accounting.intralending.api.IntraLendingRec;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("intraLendingRecStep")
public class IntraLendingRecStep extends AbstractTStep {

    private Logger logger = LoggerFactory.getLogger(IntraLendingRecStep.class);

    @Resource
    private IntraLendingRec intraLendingRec;

    @Override
    public void exe(NormalStepContext normalStepContext) {
        logger.info("begin deal IntraLendingRecStep ... ");
        // Any exception from execute() leaves exe unchanged, since nothing here catches it.
        intraLendingRec.execute();
    }
}

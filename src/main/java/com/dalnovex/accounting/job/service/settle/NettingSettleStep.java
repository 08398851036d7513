/*
 * Runs a batch step whose exe call hands all work to NettingSettleService.netting, taking nothing
 * from the step context and keeping no result.
 */
package com.dalnovex.accounting.job.service.settle;

import com.dalnovex.accounting.settle.api.NettingSettleService;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 净额轧差步骤
 */
@Service("nettingSettleStep")
public class NettingSettleStep extends AbstractTStep {

    private static final Logger log  = LoggerFactory.getLogger(NettingSettleStep.class);

    /**
     * The only collaborator, called once on each exe run.
     */
    @Resource
    private NettingSettleService nettingSettleService;

    /**
     * 净额轧差步骤
     * @param batchContext
     */
    @Override
    public void exe(NormalStepContext batchContext) {
        //执行净额轧差
        nettingSettleService.netting();
    }
}

/*
 * Runs the posting data check for one system's end-of-day history posts. It passes source type
 * EOD, the current run date, the code EOD_POST_HIST and false to
 * BalanceCheckComponent.postDataCheck.
 */
package com.dalnovex.accounting.job.service.eodfile;

import com.dalnovex.accounting.job.base.BalanceCheckComponent;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service("eodBalanceCheckStep")
public class EodBalanceCheckStep extends AbstractTStep {

    @Resource
    private BalanceCheckComponent balanceCheckComponent;
    @Resource
    private GlStor glStor;

    public void exe(NormalStepContext batchContext) {
        // systemId comes from the step context parameters; when it is absent, null is passed on.
        String systemId = (String) batchContext.getParam("systemId");
        balanceCheckComponent.postDataCheck("EOD" , glStor.getGlSystem().getRunDate(), "EOD_POST_HIST",false,systemId);
    }
}

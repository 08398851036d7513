/*
 * A batch step that runs the shared posting-balance check for the system id taken from the step
 * context, then logs that id before checking.
 */
package com.dalnovex.accounting.job.service.eodfile;

import com.dalnovex.accounting.job.base.BalanceCheckComponent;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 对日间分录对账表平衡处理，对日间传入的分录数据进行总账平衡检查处理
 */
@Service("inpBalanceCheckStep")
public class InpBalanceCheckStep extends AbstractTStep {

    private static final Logger log = LoggerFactory.getLogger(InpBalanceCheckStep.class);

    @Resource
    private BalanceCheckComponent balanceCheckComponent;
    @Resource
    private GlStor glStor;
    public void exe(NormalStepContext batchContext){
        String systemId = (String) batchContext.getParam("systemId");
        log.info("日间分录对账总账平衡处理 对日间传入的分录数据进行总账平衡检查处理,systemId:{}",systemId);
        // Checks source type INP against INP_POST_HIST on the current run date from getRunDate,
        // not the last run date used by the income statement steps.
        balanceCheckComponent.postDataCheck("INP",glStor.getGlSystem().getRunDate(),"INP_POST_HIST",true,systemId);
    }

}

/*
 * Batch step whose exe reads the UNC_ONLINE_IND parameter from GlStor and returns at once when its
 * value is "Y".
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 总账日间交易步骤
 */
@Service("glDayTradeStep")
public class GlDayTradeStep extends AbstractTStep {

    private static final Logger log = LoggerFactory.getLogger(GlDayTradeStep.class);

    @Resource
    private GlStor glStor;

    @Override
    public void exe(NormalStepContext batchContext) {
        // The literal "Y" is the only value that triggers the early return.
        String onlineInd = glStor.getParamterValue("UNC_ONLINE_IND");
        if (BusiUtil.isEquals("Y", onlineInd)) {
            return;
        }

    }

}

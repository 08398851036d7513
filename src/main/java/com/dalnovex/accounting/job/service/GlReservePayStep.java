/*
 * Batch step that runs the reserve calculation by calling IResverCalc.exe once per execution.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.api.IResverCalc;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 调用准备金计算接口的批量任务
 */
@Service("glReservePayStep")
public class GlReservePayStep extends AbstractTStep {

    private static final Logger log = LoggerFactory.getLogger(GlReservePayStep.class);

    @Resource
    private IResverCalc iResverCalc;

    @Override
    public void exe(NormalStepContext batchContext) {
        // The step context is not passed on, so whatever dates or scope the calculation uses come
        // from IResverCalc itself.
        iResverCalc.exe();
    }
}

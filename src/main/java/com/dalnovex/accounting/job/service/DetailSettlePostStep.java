/*
 * A batch step registered as detailSettlePostStep, with settlement rule, post, post group, GlStor
 * and index dependencies injected. Its exe body is empty, so running the step reads nothing and
 * writes nothing.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.common.GlIndexCommon;
import com.dalnovex.accounting.engine.dao.impl.GlPostDao;
import com.dalnovex.accounting.engine.dao.impl.GlPostGroupDao;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.settle.dao.GlSettleRuleDao;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 结算分录登记
 */
@Service("detailSettlePostStep")
public class DetailSettlePostStep extends AbstractTStep {
    private static final Logger log = LoggerFactory.getLogger(DetailSettlePostStep.class);

    @Resource
    private GlStor glStor;
    @Resource
    private GlPostGroupDao glPostGroupDao;
    @Resource
    private GlSettleRuleDao glSettleRuleDao;
    @Resource
    private GlPostDao glPostDao;
    @Resource
    private GlIndexCommon glIndexCommon;

    /**
     * The step context passed in by the batch framework is not read.
     */
    public void exe(NormalStepContext batchContext) {

    }
}

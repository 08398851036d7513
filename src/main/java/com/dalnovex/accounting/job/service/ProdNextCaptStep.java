/*
 * Batch step whose exe passes straight to the product service's prodNextCaptService and does not
 * use the step context.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.intra.glprod.inter.IProdService;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("prodNextCaptStep")
public class ProdNextCaptStep extends AbstractTStep {

    /**
     * 获取日志对象
     */
    private static final Logger log = LoggerFactory
            .getLogger(ProdNextCaptStep.class);


    @Resource
    private IProdService iProdService;


    /**
     * Has no date check or guard, so the service runs every time this step runs.
     */
    public void exe(NormalStepContext normalStepContext) {
        iProdService.prodNextCaptService();
    }
}

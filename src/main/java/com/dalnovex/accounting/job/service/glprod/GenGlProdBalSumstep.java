/*
 * Batch segment step over GlProdGroupSum records that leaves all processing of each chunk to
 * GenGlProdBalSumService. Reading and segmenting come from BaseSegmentStep, and writeChunk passes
 * the step context and the chunk's items straight to prodBalSum, so any change to how summed
 * product balances are built belongs in that service.
 */
package com.dalnovex.accounting.job.service.glprod;

import com.dalnovex.accounting.dbmodel.GlProdGroupSum;
import com.dalnovex.accounting.engine.api.GenGlProdBalSumService;
import com.dalnovex.accounting.engine.dao.impl.GlProdBalSumDao;
import com.dalnovex.accounting.engine.dao.impl.GlProdBalSumHistDao;
import com.dalnovex.accounting.engine.dao.impl.GlProdGroupSumDao;
import com.dalnovex.accounting.engine.dao.impl.GlProdGroupSumHistDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * the step of genGlProdBalSumData
 */
@Service("genGlProdBalSumStep")
public class GenGlProdBalSumstep extends BaseSegmentStep<GlProdGroupSum, GlProdGroupSum> {

    private static final Logger log = LoggerFactory.getLogger(GenGlProdBalSumstep.class);

    @Resource
    private GlProdGroupSumHistDao glProdGroupSumHistDao;

    @Resource
    private GlStor glStor;

    @Resource
    private GlProdGroupSumDao glProdGroupSumDao;

    @Resource
    private GlProdBalSumDao glProdBalSumDao;

    @Resource
    private GlProdBalSumHistDao glProdBalSumHistDao;

    @Resource
    private GenGlProdBalSumService genGlProdBalSumService;

    /**
     * Passes the whole chunk in one call together with the step context, so the service receives
     * the items as a batch rather than one at a time.
     */
    @Override
    public void writeChunk(StepContext stepContext, List<GlProdGroupSum> item) {
        genGlProdBalSumService.prodBalSum(stepContext, item);
    }
}

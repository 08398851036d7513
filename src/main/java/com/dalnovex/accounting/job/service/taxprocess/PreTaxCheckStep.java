/*
 * Records a tax error for each transaction history row whose reference is missing from the tax
 * pre-post data. beforeSegment runs the selectTaxList query with the segment's conditions and
 * stores the resulting reference list on the step context under "BatchGlTaxPrePost". writeChunk
 * reads that list back and checks each row against it. beforeSegment must therefore run first on
 * the same context, or writeChunk finds no list.
 */
package com.dalnovex.accounting.job.service.taxprocess;

import com.dalnovex.accounting.dbmodel.BsGlTranHist;
import com.dalnovex.accounting.dbmodel.GlTaxError;
import com.dalnovex.accounting.engine.dao.impl.BsGlTaxPrePostDao;
import com.dalnovex.accounting.engine.dao.impl.GlTaxErrorDao;
import com.dalnovex.accounting.job.base.AcSegmentConditionMap;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 增值税Spread_Percent校验步骤
 */
@Service("preTaxCheckStep")
public class PreTaxCheckStep extends BaseSegmentStep<BsGlTranHist, BsGlTranHist> {
    private static final Logger log = LoggerFactory.getLogger(PreTaxCheckStep.class);
    @Resource
    private BsGlTaxPrePostDao bsGlTaxPrePostDao;
    @Resource
    private AcSegmentConditionMap acSegmentConditionMap;
    @Resource
    private GlTaxErrorDao glTaxErrorDao;


    /**
     * 批量前准备数据，挂在StepContext 上
     *
     * @param batchContext
     */
    @Override
    public void beforeSegment(StepContext batchContext) {
        Map<String, Object> map = new HashMap<>();
        // The empty map is filled from the context by acSegmentConditionMap and then used as the
        // query parameters, so the reference list matches this segment's conditions.
        acSegmentConditionMap.setSegmentConditionMap(batchContext, map);
        List<String> BatchGlTaxPrePostList = bsGlTaxPrePostDao.selectList("selectTaxList", map);
        batchContext.setParam("BatchGlTaxPrePost", BatchGlTaxPrePostList);
    }

    /**
     * 对于Reference与税Reference不一致情况，插入GL_TAX_ERROR表，供报表统计以及手工校验使用
     *
     * @param batchContext
     * @param bsGlTranHists
     */
    @Override
    public void writeChunk(final StepContext batchContext, List<BsGlTranHist> bsGlTranHists) {
        log.info("增值税SPREAD_PERCENT校验 PreTaxCheckStep。。。");
        List<GlTaxError> glTaxErrorList = new ArrayList<>();
        // This is the list stored by beforeSegment; List.contains scans it linearly, so each row
        // costs one pass over all references.
        List<String> BatchGlTaxPrePostList = (List<String>) batchContext.getParam("BatchGlTaxPrePost");
        if (BusiUtil.isNotNull(bsGlTranHists)) {
            for (BsGlTranHist bsGlTranHist : bsGlTranHists) {
                String reference = bsGlTranHist.getReference();
                // A row whose reference is not in the list becomes an error record carrying its
                // reference, tax percent and transaction date.
                if (!BatchGlTaxPrePostList.contains(reference)) {
                    GlTaxError glTaxError = new GlTaxError();
                    glTaxError.setReference(reference);
                    glTaxError.setTaxPercent(bsGlTranHist.getTaxPercent());
                    glTaxError.setTranDate(bsGlTranHist.getTranDate());
                    glTaxErrorList.add(glTaxError);
                }
            }
        }
        // Called even when nothing was flagged, in which case the DAO receives an empty list.
        glTaxErrorDao.insertAddBatch(glTaxErrorList);
    }
}

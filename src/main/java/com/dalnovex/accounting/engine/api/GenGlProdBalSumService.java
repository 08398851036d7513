package com.dalnovex.accounting.engine.api;

import com.dalnovex.accounting.dbmodel.GlProdGroupSum;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.List;

/**
 * 汇总机构的产品余额
 */
public interface GenGlProdBalSumService {

    /**
     * 产品分录汇总记入汇总机构的产品余额，并转入历史
     */
    void prodBalSum(StepContext stepContext, List<GlProdGroupSum> glProdGroupSums);
}

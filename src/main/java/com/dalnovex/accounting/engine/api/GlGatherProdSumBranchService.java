package com.dalnovex.accounting.engine.api;

import com.dalnovex.accounting.dbmodel.GlProdGroup;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.List;

/**
 * 产品分录日汇总按上级机构汇总
 */
public interface GlGatherProdSumBranchService {

    /**
     * 产品分录日汇总记入其机构的各级上级机构(上下文参数SUM_BRANCH_MAP)的产品分录汇总
     */
    void insertSum(StepContext stepContext, List<GlProdGroup> glProdGroups);
}

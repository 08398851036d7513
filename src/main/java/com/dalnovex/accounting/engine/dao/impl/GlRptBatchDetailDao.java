/*
 * Lists report batch download details for one batch number by running an example query.
 */
package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.GlRptBatchDetail;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * GlRptBatchDetail数据处理类
 */
@Repository
public class GlRptBatchDetailDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlRptBatchDetail";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 批次的下载明细
     */
    public List<GlRptBatchDetail> getDetailByBatchNo(String batchNo) {
        GlRptBatchDetail condition = new GlRptBatchDetail();
        condition.setBatchNo(batchNo);
        // Only batchNo is set on the condition, so the batch number is the one filter applied by
        // this method.
        return selectList(condition);
    }
}

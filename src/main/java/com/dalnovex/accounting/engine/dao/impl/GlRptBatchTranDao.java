/*
 * Fetches one report download batch by batch number through a primary-key lookup.
 */
package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.GlRptBatchTran;

import org.springframework.stereotype.Repository;

/**
 * GlRptBatchTran数据处理类
 */
@Repository
public class GlRptBatchTranDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlRptBatchTran";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 下载批次，无则返回null
     */
    public GlRptBatchTran getData(String batchNo) {
        GlRptBatchTran glRptBatchTran = new GlRptBatchTran();
        glRptBatchTran.setBatchNo(batchNo);
        // Only batchNo is set on the key object, so the batch number alone serves as the primary
        // key here.
        return selectByPrimaryKey(glRptBatchTran);
    }
}

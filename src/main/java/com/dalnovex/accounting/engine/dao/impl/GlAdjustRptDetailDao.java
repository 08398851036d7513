/*
 * Updates adjustment report details matched by reference and reversal flag.
 */
package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.GlAdjustRptDetail;

import org.springframework.stereotype.Repository;

/**
 * GlAdjustRptDetail数据处理类
 */
@Repository
public class GlAdjustRptDetailDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlAdjustRptDetail";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 按参考号与冲正标志更新入账日期、状态与时间戳
     */
    public int updateByReferenceAndReversal(GlAdjustRptDetail glAdjustRptDetail) {
        // Uses the same statement id as the update in GlAdjustRptMainDao, but it is resolved in
        // this namespace, and this one also sets the status.
        return update("updateByReferenceAndReversal", glAdjustRptDetail);
    }
}

/*
 * Repository that finds the foreign-currency adjustment settings for one currency through a
 * primary-key lookup.
 */
package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.GlCcyAdjustTable;

import org.springframework.stereotype.Repository;

/**
 * GlCcyAdjustTable数据处理类
 */
@Repository
public class GlCcyAdjustTableDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlCcyAdjustTable";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 币种的外币调整业务要素，未配置返回null
     */
    public GlCcyAdjustTable getAdjustInfo(String ccy) {
        // The key object has only ccy set, so the lookup relies on currency alone being the
        // primary key; callers must handle the null result for unconfigured currencies.
        GlCcyAdjustTable key = new GlCcyAdjustTable();
        key.setCcy(ccy);
        return selectByPrimaryKey(key);
    }
}

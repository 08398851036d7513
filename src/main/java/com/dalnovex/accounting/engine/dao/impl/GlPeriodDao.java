/*
 * Looks up accounting period rows by month, either through a primary-key lookup on month alone or
 * through an example query that also fixes the checkout flag.
 */
package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.GlPeriod;

import org.springframework.stereotype.Repository;

/**
 * GlPeriod数据处理类
 */
@Repository
public class GlPeriodDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlPeriod";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 按月份查询会计期间
     *
     * @param month 月份，1至12
     * @return 会计期间，不存在返回null
     */
    public GlPeriod getPeriod(String month) {
        GlPeriod glPeriod = new GlPeriod();
        glPeriod.setMonth(month);
        // Only month is filled on the key object, so this lookup treats month as the whole primary
        // key.
        return selectByPrimaryKey(glPeriod);
    }

    /**
     * 按月份与出账标志查询会计期间
     *
     * @param month           月份，1至12
     * @param accountCheckOut 出账标志
     * @return 会计期间，不存在返回null
     */
    public GlPeriod getPeriod(String month, String accountCheckOut) {
        GlPeriod glPeriod = new GlPeriod();
        glPeriod.setMonth(month);
        glPeriod.setAccountCheckOut(accountCheckOut);
        // Uses the example-based selectOne instead of a key lookup, so the checkout flag filters
        // alongside the month.
        return selectOne(glPeriod);
    }
}

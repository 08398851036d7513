/*
 * Spring repository for GlMonthIncomeStat records, adding nothing beyond the inherited
 * BaseDaoSupportAc operations.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlMonthIncomeStat数据处理类
 */
@Repository
public class GlMonthIncomeStatDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlMonthIncomeStat";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

/*
 * Spring repository for GlMonthIncomeStatHist records, with no queries beyond the inherited
 * BaseDaoSupportAc operations.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlMonthIncomeStatHist数据处理类
 */
@Repository
public class GlMonthIncomeStatHistDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlMonthIncomeStatHist";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

/*
 * Spring repository for GlIncomeStatementHist records, with no queries beyond the inherited
 * BaseDaoSupportAc operations.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlIncomeStatementHist数据处理类
 */
@Repository
public class GlIncomeStatementHistDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlIncomeStatementHist";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

/*
 * Spring repository for GlIncomeStatement records, adding nothing beyond the inherited
 * BaseDaoSupportAc operations.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlIncomeStatement数据处理类
 */
@Repository
public class GlIncomeStatementDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlIncomeStatement";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

/*
 * Binds the income-statement check result namespace to the DAO base class and adds no methods of
 * its own.
 */
package com.dalnovex.accounting.report.dao;

import com.dalnovex.accounting.engine.dao.impl.BaseDaoSupportAc;

import org.springframework.stereotype.Repository;

/**
 * 利润表核对结果数据处理类
 */
@Repository
public class GlIncomeStatementCheckResultDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlIncomeStatementCheckResult";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

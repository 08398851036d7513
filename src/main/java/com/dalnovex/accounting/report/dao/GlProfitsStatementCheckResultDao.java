/*
 * Binds the profits-statement check result namespace to the DAO base class and adds no methods of
 * its own.
 */
package com.dalnovex.accounting.report.dao;

import com.dalnovex.accounting.engine.dao.impl.BaseDaoSupportAc;

import org.springframework.stereotype.Repository;

/**
 * 损益表核对结果数据处理类
 */
@Repository
public class GlProfitsStatementCheckResultDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlProfitsStatementCheckResult";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

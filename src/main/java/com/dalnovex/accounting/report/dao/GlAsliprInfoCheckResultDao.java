/*
 * Binds the balance-sheet check result namespace to the shared DAO base class. It adds no methods,
 * so all access goes through the inherited operations.
 */
package com.dalnovex.accounting.report.dao;

import com.dalnovex.accounting.engine.dao.impl.BaseDaoSupportAc;

import org.springframework.stereotype.Repository;

/**
 * 资产负债报表核对结果数据处理类
 */
@Repository
public class GlAsliprInfoCheckResultDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlAsliprInfoCheckResult";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

/*
 * Returns the MulGlProfitsStatementHist model's qualified name from getNameSpace; it adds no
 * queries, so all data access is inherited.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * MulGlProfitsStatementHist数据处理类
 */
@Repository
public class MulGlProfitsStatementHistDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.MulGlProfitsStatementHist";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

/*
 * Returns the MulGlProfitsStatement model's qualified name from getNameSpace; it adds no queries,
 * so all data access is inherited.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * MulGlProfitsStatement数据处理类
 */
@Repository
public class MulGlProfitsStatementDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.MulGlProfitsStatement";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

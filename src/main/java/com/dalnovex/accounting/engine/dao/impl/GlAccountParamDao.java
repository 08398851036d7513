/*
 * Reports the account parameter namespace to the base DAO, and every read or write on these rows
 * uses the inherited operations.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlAccountParam数据处理类
 */
@Repository
public class GlAccountParamDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlAccountParam";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

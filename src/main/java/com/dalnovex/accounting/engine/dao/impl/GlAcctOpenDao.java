/*
 * Ties the account opening namespace to the base DAO and adds no methods of its own.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlAcctOpen数据处理类
 */
@Repository
public class GlAcctOpenDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlAcctOpen";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

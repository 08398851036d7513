/*
 * Spring repository for the GlProdAcctBalError namespace, exposing only the data operations
 * inherited from its base.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlProdAcctBalError数据处理类
 */
@Repository
public class GlProdAcctBalErrorDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlProdAcctBalError";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

/*
 * Repository bean bound to the GlProdAcctBalHist namespace, declaring nothing of its own beyond
 * the namespace.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlProdAcctBalHist数据处理类
 */
@Repository
public class GlProdAcctBalHistDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlProdAcctBalHist";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

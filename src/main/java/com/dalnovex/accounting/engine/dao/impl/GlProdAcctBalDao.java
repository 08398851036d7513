/*
 * Repository bean naming the GlProdAcctBal namespace; it adds no operations to what the base class
 * provides.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlProdAcctBal数据处理类
 */
@Repository
public class GlProdAcctBalDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlProdAcctBal";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

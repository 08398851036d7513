/*
 * Registers a repository bean for the GlProdBalSum namespace; all its operations come from the
 * base class.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlProdBalSum数据处理类
 */
@Repository
public class GlProdBalSumDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlProdBalSum";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

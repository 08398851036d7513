/*
 * Repository bean bound to the GlProdGroup namespace; it has no methods of its own.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlProdGroup数据处理类
 */
@Repository
public class GlProdGroupDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlProdGroup";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

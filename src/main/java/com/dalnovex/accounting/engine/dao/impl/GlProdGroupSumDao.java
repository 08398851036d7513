/*
 * Registers a repository bean for the GlProdGroupSum namespace, with all data access coming from
 * its base.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlProdGroupSum数据处理类
 */
@Repository
public class GlProdGroupSumDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlProdGroupSum";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

/*
 * Spring repository for the GlProdGroupHist namespace, exposing only what BaseDaoSupportAc
 * provides.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlProdGroupHist数据处理类
 */
@Repository
public class GlProdGroupHistDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlProdGroupHist";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

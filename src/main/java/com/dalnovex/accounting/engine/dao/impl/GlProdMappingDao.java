/*
 * Repository bean bound to the GlProdMapping namespace, relying entirely on inherited base data
 * operations.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlProdMapping数据处理类
 */
@Repository
public class GlProdMappingDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlProdMapping";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlProdCodeMapping数据处理类
 */
@Repository
public class GlProdCodeMappingDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlProdCodeMapping";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

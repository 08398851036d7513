package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlMultGroup数据处理类
 */
@Repository
public class GlMultGroupDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlMultGroup";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

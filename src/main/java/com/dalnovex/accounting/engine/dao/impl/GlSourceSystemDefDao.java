package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlSourceSystemDef数据处理类
 */
@Repository
public class GlSourceSystemDefDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlSourceSystemDef";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

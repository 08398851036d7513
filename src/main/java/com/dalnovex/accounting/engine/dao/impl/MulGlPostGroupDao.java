package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * MulGlPostGroup数据处理类
 */
@Repository
public class MulGlPostGroupDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.MulGlPostGroup";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

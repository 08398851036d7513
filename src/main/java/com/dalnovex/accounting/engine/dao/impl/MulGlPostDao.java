package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * MulGlPost数据处理类
 */
@Repository
public class MulGlPostDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.MulGlPost";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlPostHist数据处理类
 */
@Repository
public class GlPostHistDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlPostHist";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlErrorPostHist数据处理类
 */
@Repository
public class GlErrorPostHistDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlErrorPostHist";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlProdMonth数据处理类
 */
@Repository
public class GlProdMonthDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlProdMonth";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

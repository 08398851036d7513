package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlProdBal数据处理类
 */
@Repository
public class GlProdBalDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlProdBal";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * BsGlTranHistBak数据处理类
 */
@Repository
public class BsGlTranHistBakDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.BsGlTranHistBak";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * BsGlTranHistWipe数据处理类
 */
@Repository
public class BsGlTranHistWipeDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.BsGlTranHistWipe";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * BsGlPostHist数据处理类
 */
@Repository
public class BsGlPostHistDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.BsGlPostHist";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

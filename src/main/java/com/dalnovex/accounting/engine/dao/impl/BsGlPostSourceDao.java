package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * BsGlPostSource数据处理类
 */
@Repository
public class BsGlPostSourceDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.BsGlPostSource";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

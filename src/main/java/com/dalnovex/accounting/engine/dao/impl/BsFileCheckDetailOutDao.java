package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * BsFileCheckDetailOut数据处理类
 */
@Repository
public class BsFileCheckDetailOutDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.BsFileCheckDetailOut";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

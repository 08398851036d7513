package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * MulGlAcct数据处理类
 */
@Repository
public class MulGlAcctDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.MulGlAcct";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

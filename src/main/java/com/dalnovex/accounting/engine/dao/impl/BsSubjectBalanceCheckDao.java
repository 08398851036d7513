package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * BsSubjectBalanceCheck数据处理类
 */
@Repository
public class BsSubjectBalanceCheckDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.BsSubjectBalanceCheck";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

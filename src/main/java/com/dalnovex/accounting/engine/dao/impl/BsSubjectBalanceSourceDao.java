/*
 * Gives the inherited operations the subject balance source namespace and declares no extra
 * queries, so all access goes through the base class.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * BsSubjectBalanceSource数据处理类
 */
@Repository
public class BsSubjectBalanceSourceDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.BsSubjectBalanceSource";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

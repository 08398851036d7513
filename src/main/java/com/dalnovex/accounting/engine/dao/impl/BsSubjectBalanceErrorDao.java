/*
 * Supplies the subject balance error namespace to the inherited data-access operations and defines
 * no statement ids of its own.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * BsSubjectBalanceError数据处理类
 */
@Repository
public class BsSubjectBalanceErrorDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.BsSubjectBalanceError";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

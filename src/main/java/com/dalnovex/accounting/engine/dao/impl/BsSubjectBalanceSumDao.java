/*
 * Binds the subject balance sum namespace for the base DAO's generic operations and adds nothing
 * beyond getNameSpace.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * BsSubjectBalanceSum数据处理类
 */
@Repository
public class BsSubjectBalanceSumDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.BsSubjectBalanceSum";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

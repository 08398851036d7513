/*
 * Supplies the GlBalanceCheckInp namespace to the base DAO and adds no queries of its own.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlBalanceCheckInp数据处理类
 */
@Repository
public class GlBalanceCheckInpDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlBalanceCheckInp";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

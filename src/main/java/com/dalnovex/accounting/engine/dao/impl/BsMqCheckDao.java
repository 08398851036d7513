/*
 * Binds the intraday reconciliation namespace to the base DAO and adds no queries of its own.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * BsMqCheck(日间流水对账)数据处理类
 */
@Repository
public class BsMqCheckDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.BsMqCheck";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlLedgerPostBalDetail数据处理类
 */
@Repository
public class GlLedgerPostBalDetailDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlLedgerPostBalDetail";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

/*
 * Returns the GlLedgerAcctBalT24 model's qualified name from getNameSpace; the T24 account-balance
 * source table has no extra queries here, and all access is inherited.
 */
package com.dalnovex.accounting.engine.fileaccess.dao;

import com.dalnovex.accounting.engine.dao.impl.BaseDaoSupportAc;

import org.springframework.stereotype.Repository;

/**
 * GlLedgerAcctBalT24(T24系统源表-分户余额)数据处理类
 */
@Repository
public class GlLedgerAcctBalT24Dao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlLedgerAcctBalT24";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

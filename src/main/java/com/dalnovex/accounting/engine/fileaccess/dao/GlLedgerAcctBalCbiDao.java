/*
 * Returns the GlLedgerAcctBalCbi model's qualified name from getNameSpace; the CBI account-balance
 * source table has no extra queries here, and all access is inherited.
 */
package com.dalnovex.accounting.engine.fileaccess.dao;

import com.dalnovex.accounting.engine.dao.impl.BaseDaoSupportAc;

import org.springframework.stereotype.Repository;

/**
 * GlLedgerAcctBalCbi(CBI系统源表-分户余额)数据处理类
 */
@Repository
public class GlLedgerAcctBalCbiDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlLedgerAcctBalCbi";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

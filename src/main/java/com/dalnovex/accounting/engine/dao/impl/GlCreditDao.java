/*
 * Repository for tax-exempt credit data. Its namespace points at the credit source model, but its
 * one delete builds a GlTxnCredit example keyed by source system.
 */
package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.GlTxnCredit;

import org.springframework.stereotype.Repository;

/**
 * 免税信贷明细(gl_credit_source)与免退税记账数据(gl_txn_credit)的数据处理类
 */
@Repository
public class GlCreditDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlCreditSource";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 删除来源系统的免退税记账数据
     */
    public int deleteBySystemId(String systemId) {
        // Only systemId is set on the example, and the inherited delete(Object) receives it; the
        // method returns that call's int result unchanged.
        GlTxnCredit example = new GlTxnCredit();
        example.setSystemId(systemId);
        return delete(example);
    }
}

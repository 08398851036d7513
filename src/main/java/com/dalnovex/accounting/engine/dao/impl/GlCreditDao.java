package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.GlTxnCredit;

import org.springframework.stereotype.Repository;

/**
 * GlTxnCredit(免退税记账数据)数据处理类
 */
@Repository
public class GlCreditDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlTxnCredit";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 删除来源系统的记账数据
     */
    public int deleteBySystemId(String systemId) {
        GlTxnCredit example = new GlTxnCredit();
        example.setSystemId(systemId);
        return delete(example);
    }
}

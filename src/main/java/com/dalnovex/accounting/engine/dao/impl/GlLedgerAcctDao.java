/*
 * Repository for ledger accounts that lists the distinct source-system and business-product pairs
 * used under one product type.
 */
package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.GlLedgerAcct;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * GlLedgerAcct数据处理类
 */
@Repository
public class GlLedgerAcctDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlLedgerAcct";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 产品类型下分户账的来源系统与业务产品
     */
    public List<GlLedgerAcct> selectDistinctBusiProd(String prodType) {
        // The product type string is the statement's only parameter; the distinct pairs come back
        // as partly filled GlLedgerAcct objects.
        return selectList("selectDistinctBusiProd", prodType);
    }
}

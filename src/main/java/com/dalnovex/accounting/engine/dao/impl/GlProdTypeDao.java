/*
 * Reads one product type's account balance flag through a primary-key lookup on the product type.
 */
package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.GlProdType;

import org.springframework.stereotype.Repository;

/**
 * GlProdType数据处理类
 */
@Repository
public class GlProdTypeDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlProdType";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 产品类型的账户余额标志，未定义返回null
     */
    public String getAcctBalanceFlag(String prodType) {
        GlProdType glProdType = new GlProdType();
        glProdType.setProdType(prodType);
        GlProdType found = selectByPrimaryKey(glProdType);
        // Returns null both when no row exists and when the row's flag is null, so callers cannot
        // tell these two cases apart.
        return found == null ? null : found.getAcctBalanceFlag();
    }
}

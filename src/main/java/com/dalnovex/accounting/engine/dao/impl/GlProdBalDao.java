/*
 * Returns product balance rows for one branch, source system and product type by filling a fresh
 * example object and running the inherited example query.
 */
package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.GlProdBal;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * GlProdBal数据处理类
 */
@Repository
public class GlProdBalDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlProdBal";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 机构、来源系统、产品类型的产品余额
     */
    public List<GlProdBal> getProdBalByProd(String branch, String systemId, String prodType) {
        GlProdBal example = new GlProdBal();
        example.setBranch(branch);
        example.setSystemId(systemId);
        example.setProdType(prodType);
        // How a null argument affects matching is decided by the inherited selectList, not by this
        // method.
        return selectList(example);
    }
}

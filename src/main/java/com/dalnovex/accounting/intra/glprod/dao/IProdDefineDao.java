package com.dalnovex.accounting.intra.glprod.dao;

import com.dalnovex.accounting.dbmodel.GlProdDefine;

/**
 * 账务产品属性定义数据访问
 */
public interface IProdDefineDao {

    /**
     * 产品类型的一项属性，未定义返回null
     *
     * @param attrKey  属性
     * @param prodType 产品类型
     */
    GlProdDefine getProdDefine(String attrKey, String prodType);
}

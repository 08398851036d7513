/*
 * Spring repository for GlTaxExchangeParam that reads every exchange parameter row through one
 * parameterless named statement.
 */
package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.GlTaxExchangeParam;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * GlTaxExchangeParam数据处理类
 */
@Repository
public class GlTaxExchangeParamDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlTaxExchangeParam";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 全部结汇参数
     */
    public List<GlTaxExchangeParam> selectInfo() {
        // Passes no parameter, so the result depends only on the named statement and the table
        // contents.
        return selectList("selectInfo");
    }
}

package com.dalnovex.accounting.foreign.exchange.dao;

import com.dalnovex.accounting.engine.dao.impl.BaseDaoSupportAc;

import org.springframework.stereotype.Repository;

/**
 * GlBusiParam数据处理类
 */
@Repository
public class GlBusiParamDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlBusiParam";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

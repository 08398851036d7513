package com.dalnovex.accounting.foreign.exchange.dao;

import com.dalnovex.accounting.engine.dao.impl.BaseDaoSupportAc;

import org.springframework.stereotype.Repository;

/**
 * GlFlatPlateParam数据处理类
 */
@Repository
public class GlFlatPlateParamDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlFlatPlateParam";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

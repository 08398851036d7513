package com.dalnovex.accounting.settle.dao;

import com.dalnovex.accounting.engine.dao.impl.BaseDaoSupportAc;

import org.springframework.stereotype.Repository;

/**
 * GlSettleRule数据处理类
 */
@Repository
public class GlSettleRuleDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlSettleRule";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

package com.dalnovex.accounting.vat.dao.impl;

import com.dalnovex.accounting.engine.dao.impl.BaseDaoSupportAc;

import org.springframework.stereotype.Repository;

/**
 * GlTaxRateDefine数据处理类
 */
@Repository
public class GlTaxRateDefineDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlTaxRateDefine";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

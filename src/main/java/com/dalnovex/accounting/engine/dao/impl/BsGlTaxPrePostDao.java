package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * BsGlTaxPrePost数据处理类
 */
@Repository
public class BsGlTaxPrePostDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.BsGlTaxPrePost";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

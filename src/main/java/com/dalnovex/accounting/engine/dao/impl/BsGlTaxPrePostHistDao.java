package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * BsGlTaxPrePostHist数据处理类
 */
@Repository
public class BsGlTaxPrePostHistDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.BsGlTaxPrePostHist";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlIrlCcyRate数据处理类
 */
@Repository
public class GlIrlCcyRateDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlIrlCcyRate";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

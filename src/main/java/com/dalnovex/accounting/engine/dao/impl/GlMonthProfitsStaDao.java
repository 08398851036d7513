/*
 * Spring repository for GlMonthProfitsSta records, adding nothing beyond the inherited
 * BaseDaoSupportAc operations.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlMonthProfitsSta数据处理类
 */
@Repository
public class GlMonthProfitsStaDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlMonthProfitsSta";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

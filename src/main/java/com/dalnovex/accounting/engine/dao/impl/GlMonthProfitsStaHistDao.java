/*
 * Spring repository for GlMonthProfitsStaHist records, with no queries beyond the inherited
 * BaseDaoSupportAc operations.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlMonthProfitsStaHist数据处理类
 */
@Repository
public class GlMonthProfitsStaHistDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlMonthProfitsStaHist";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

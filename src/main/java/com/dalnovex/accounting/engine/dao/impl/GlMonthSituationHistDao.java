/*
 * Spring repository for GlMonthSituationHist records, adding nothing beyond the inherited
 * BaseDaoSupportAc operations.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlMonthSituationHist数据处理类
 */
@Repository
public class GlMonthSituationHistDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlMonthSituationHist";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

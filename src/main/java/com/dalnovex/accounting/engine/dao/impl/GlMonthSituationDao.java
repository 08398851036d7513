/*
 * Spring repository for GlMonthSituation records, adding nothing beyond the inherited
 * BaseDaoSupportAc operations.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlMonthSituation数据处理类
 */
@Repository
public class GlMonthSituationDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlMonthSituation";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

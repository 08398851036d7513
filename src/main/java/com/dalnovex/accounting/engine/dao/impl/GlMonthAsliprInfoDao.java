/*
 * Spring repository for GlMonthAsliprInfo records, adding nothing beyond the inherited
 * BaseDaoSupportAc operations.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlMonthAsliprInfo数据处理类
 */
@Repository
public class GlMonthAsliprInfoDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlMonthAsliprInfo";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

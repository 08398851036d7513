/*
 * Spring repository for GlIntraLending records, adding nothing beyond the inherited
 * BaseDaoSupportAc operations.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlIntraLending数据处理类
 */
@Repository
public class GlIntraLendingDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlIntraLending";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

/*
 * Spring repository for GlExchangeTranInfo records, adding nothing beyond the inherited
 * BaseDaoSupportAc operations.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlExchangeTranInfo数据处理类
 */
@Repository
public class GlExchangeTranInfoDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlExchangeTranInfo";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

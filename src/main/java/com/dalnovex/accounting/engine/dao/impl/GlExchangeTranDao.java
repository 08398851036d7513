/*
 * Spring repository for GlExchangeTran records, adding nothing beyond the inherited
 * BaseDaoSupportAc operations.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlExchangeTran数据处理类
 */
@Repository
public class GlExchangeTranDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlExchangeTran";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

/*
 * Spring repository for GlIntraAcctMonitor records, adding nothing beyond the inherited
 * BaseDaoSupportAc operations.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlIntraAcctMonitor数据处理类
 */
@Repository
public class GlIntraAcctMonitorDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlIntraAcctMonitor";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

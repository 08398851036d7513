/*
 * Spring repository for GlForeignCalculateDetail records, with no queries beyond the inherited
 * BaseDaoSupportAc operations.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlForeignCalculateDetail数据处理类
 */
@Repository
public class GlForeignCalculateDetailDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlForeignCalculateDetail";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

/*
 * Binds the inherited generic operations to the BackRunDateClean mapper namespace, with no extra
 * queries.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * BackRunDateClean数据处理类
 */
@Repository
public class BackRunDateCleanDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.BackRunDateClean";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

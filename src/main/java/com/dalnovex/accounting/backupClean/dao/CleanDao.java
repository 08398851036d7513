/*
 * Namespace holder for clean statements; it adds no methods to the base class.
 */
package com.dalnovex.accounting.backupClean.dao;

import com.dalnovex.accounting.engine.dao.impl.BaseDaoSupportAc;

import org.springframework.stereotype.Repository;

/**
 * 清理语句：截断表的分区(参数 cometTableName、partitionName)
 */
@Repository
public class CleanDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.backupClean.dao.CleanDao";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

/*
 * Binds the inherited generic operations to the file-check backup mapper namespace, with no extra
 * queries.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * BsFileCheckBak数据处理类
 */
@Repository
public class BsFileCheckBakDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.BsFileCheckBak";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

/*
 * Binds the inherited generic operations to the file-check detail backup mapper namespace, with no
 * extra queries.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * BsFileCheckDetailBak数据处理类
 */
@Repository
public class BsFileCheckDetailBakDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.BsFileCheckDetailBak";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

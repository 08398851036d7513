/*
 * Points the base DAO's generic example-based and named-statement operations at the MulBuPost
 * mapper namespace. It adds no queries of its own.
 */
package com.dalnovex.accounting.engine.dao;

import com.dalnovex.accounting.engine.dao.impl.BaseDaoSupportAc;

import org.springframework.stereotype.Repository;

/**
 * MulBuPost数据处理类
 */
@Repository
public class MulBuPostDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.MulBuPost";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

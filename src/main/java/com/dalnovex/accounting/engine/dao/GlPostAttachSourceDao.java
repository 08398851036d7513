/*
 * Binds the base DAO's generic and named-statement operations to the attached-entry source mapper
 * namespace. It adds no queries of its own.
 */
package com.dalnovex.accounting.engine.dao;

import com.dalnovex.accounting.engine.dao.impl.BaseDaoSupportAc;

import org.springframework.stereotype.Repository;

/**
 * GlPostAttachSource(附加分录源表)数据处理类
 */
@Repository
public class GlPostAttachSourceDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlPostAttachSource";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

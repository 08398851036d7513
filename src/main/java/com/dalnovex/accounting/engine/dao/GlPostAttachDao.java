package com.dalnovex.accounting.engine.dao;

import com.dalnovex.accounting.engine.dao.impl.BaseDaoSupportAc;

import org.springframework.stereotype.Repository;

/**
 * GlPostAttach数据处理类
 */
@Repository
public class GlPostAttachDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlPostAttach";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

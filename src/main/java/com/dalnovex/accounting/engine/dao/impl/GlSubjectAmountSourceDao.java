/*
 * Registers a repository bean for the GlSubjectAmountSource namespace; every operation callers use
 * on it comes from the base class.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlSubjectAmountSource数据处理类
 */
@Repository
public class GlSubjectAmountSourceDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlSubjectAmountSource";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

/*
 * Spring repository for the GlSubjectAmountError namespace, exposing only what BaseDaoSupportAc
 * provides.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlSubjectAmountError数据处理类
 */
@Repository
public class GlSubjectAmountErrorDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlSubjectAmountError";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

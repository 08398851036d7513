/*
 * Spring repository bean for GlTotalCheck that declares no queries and only supplies its model
 * class name.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlTotalCheck数据处理类
 */
@Repository
public class GlTotalCheckDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlTotalCheck";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

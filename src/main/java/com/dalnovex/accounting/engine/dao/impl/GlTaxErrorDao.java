/*
 * Spring repository bean for GlTaxError that declares no queries and only supplies its model class
 * name.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlTaxError数据处理类
 */
@Repository
public class GlTaxErrorDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlTaxError";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

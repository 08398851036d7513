/*
 * Spring repository bean for the GlStampTaxSource namespace, with all data operations inherited
 * from its base.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlStampTaxSource数据处理类
 */
@Repository
public class GlStampTaxSourceDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlStampTaxSource";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

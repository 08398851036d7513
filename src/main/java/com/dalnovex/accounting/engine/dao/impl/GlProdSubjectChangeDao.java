/*
 * Spring repository bean for the GlProdSubjectChange namespace, adding no operations beyond those
 * inherited.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlProdSubjectChange数据处理类
 */
@Repository
public class GlProdSubjectChangeDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlProdSubjectChange";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

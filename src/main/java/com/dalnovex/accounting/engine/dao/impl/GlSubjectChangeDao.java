/*
 * Spring repository bean for GlSubjectChange; it adds no queries of its own and only overrides
 * getNameSpace to return the GlSubjectChange model class name.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlSubjectChange数据处理类
 */
@Repository
public class GlSubjectChangeDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlSubjectChange";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

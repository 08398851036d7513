/*
 * Spring repository bean for GlSubjectTotalCheck that declares no queries and only supplies its
 * model class name as the namespace.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlSubjectTotalCheck数据处理类
 */
@Repository
public class GlSubjectTotalCheckDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlSubjectTotalCheck";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

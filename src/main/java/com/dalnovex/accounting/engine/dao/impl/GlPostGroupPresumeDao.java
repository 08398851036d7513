/*
 * Repository bean for GlPostGroupPresume data; all data access is inherited from BaseDaoSupportAc.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlPostGroupPresume数据处理类
 */
@Repository
public class GlPostGroupPresumeDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlPostGroupPresume";

    /**
     * The only override: returns the fixed namespace above.
     */
    protected String getNameSpace() {
        return NAMESPACE;
    }
}

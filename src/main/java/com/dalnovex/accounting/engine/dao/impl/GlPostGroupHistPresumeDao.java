/*
 * Repository bean for GlPostGroupHistPresume data; all data access is inherited from
 * BaseDaoSupportAc.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlPostGroupHistPresume数据处理类
 */
@Repository
public class GlPostGroupHistPresumeDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlPostGroupHistPresume";

    /**
     * Hands the base class this DAO's fixed namespace.
     */
    protected String getNameSpace() {
        return NAMESPACE;
    }
}

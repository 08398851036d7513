/*
 * Repository bean for GlPostGroupHist data; all data access is inherited from BaseDaoSupportAc.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlPostGroupHist数据处理类
 */
@Repository
public class GlPostGroupHistDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlPostGroupHist";

    /**
     * Supplies the constant namespace to the base class.
     */
    protected String getNameSpace() {
        return NAMESPACE;
    }
}

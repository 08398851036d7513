/*
 * Repository bean bound to the GlProfitsStatement namespace, with every data operation inherited
 * from BaseDaoSupportAc.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlProfitsStatement数据处理类
 */
@Repository
public class GlProfitsStatementDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlProfitsStatement";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

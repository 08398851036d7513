/*
 * Repository bean naming the GlProdGroupHistPresume namespace; every data operation on it is
 * inherited from the base class.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlProdGroupHistPresume数据处理类
 */
@Repository
public class GlProdGroupHistPresumeDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlProdGroupHistPresume";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

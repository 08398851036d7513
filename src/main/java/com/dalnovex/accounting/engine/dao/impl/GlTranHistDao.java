/*
 * Spring repository bean for GlTranHist that declares no queries and only supplies its model class
 * name.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlTranHist数据处理类
 */
@Repository
public class GlTranHistDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlTranHist";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

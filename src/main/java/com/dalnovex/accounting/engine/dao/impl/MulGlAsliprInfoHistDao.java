/*
 * Spring repository bean for MulGlAsliprInfoHist that declares no queries and only supplies its
 * model class name.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * MulGlAsliprInfoHist数据处理类
 */
@Repository
public class MulGlAsliprInfoHistDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.MulGlAsliprInfoHist";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

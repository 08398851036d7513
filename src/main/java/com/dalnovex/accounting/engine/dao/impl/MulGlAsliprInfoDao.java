/*
 * Spring repository bean for MulGlAsliprInfo that declares no queries and only supplies its model
 * class name.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * MulGlAsliprInfo数据处理类
 */
@Repository
public class MulGlAsliprInfoDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.MulGlAsliprInfo";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

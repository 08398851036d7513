/*
 * Spring repository bean for MulGlBusinessSituation with no queries of its own; it only returns
 * the model class name from getNameSpace.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * MulGlBusinessSituation数据处理类
 */
@Repository
public class MulGlBusinessSituationDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.MulGlBusinessSituation";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

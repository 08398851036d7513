/*
 * Spring repository bean for MulGlBusinessSituationHist with no queries of its own; it only
 * returns the model class name from getNameSpace.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * MulGlBusinessSituationHist数据处理类
 */
@Repository
public class MulGlBusinessSituationHistDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.MulGlBusinessSituationHist";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

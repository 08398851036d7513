package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlRunDateHist数据处理类
 */
@Repository
public class GlRunDateHistDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlRunDateHist";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

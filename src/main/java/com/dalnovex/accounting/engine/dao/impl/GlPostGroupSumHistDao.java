/*
 * Spring repository bean for the GlPostGroupSumHist namespace, relying entirely on inherited base
 * data operations.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlPostGroupSumHist数据处理类
 */
@Repository
public class GlPostGroupSumHistDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlPostGroupSumHist";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

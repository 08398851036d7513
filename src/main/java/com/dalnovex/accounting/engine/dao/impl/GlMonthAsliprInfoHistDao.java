/*
 * Spring repository for GlMonthAsliprInfoHist records, with no queries beyond the inherited
 * BaseDaoSupportAc operations.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlMonthAsliprInfoHist数据处理类
 */
@Repository
public class GlMonthAsliprInfoHistDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlMonthAsliprInfoHist";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

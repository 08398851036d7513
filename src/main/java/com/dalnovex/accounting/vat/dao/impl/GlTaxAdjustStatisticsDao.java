/*
 * Supplies the GlTaxAdjustStatistics namespace, so the inherited named-statement selectList and
 * update required by IGlTaxAdjustStatisticsDao run against that mapping.
 */
package com.dalnovex.accounting.vat.dao.impl;

import com.dalnovex.accounting.engine.dao.impl.BaseDaoSupportAc;
import com.dalnovex.accounting.vat.dao.IGlTaxAdjustStatisticsDao;

import org.springframework.stereotype.Repository;

/**
 * GlTaxAdjustStatistics数据处理类
 */
@Repository
public class GlTaxAdjustStatisticsDao extends BaseDaoSupportAc implements IGlTaxAdjustStatisticsDao {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlTaxAdjustStatistics";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

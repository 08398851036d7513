/*
 * Supplies the GlTaxSalesStatistics namespace, so the inherited insertAddBatch and named-statement
 * selectList required by IGlTaxSalesStatisticsDao run against that mapping.
 */
package com.dalnovex.accounting.vat.dao.impl;

import com.dalnovex.accounting.engine.dao.impl.BaseDaoSupportAc;
import com.dalnovex.accounting.vat.dao.IGlTaxSalesStatisticsDao;

import org.springframework.stereotype.Repository;

/**
 * GlTaxSalesStatistics数据处理类
 */
@Repository
public class GlTaxSalesStatisticsDao extends BaseDaoSupportAc implements IGlTaxSalesStatisticsDao {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlTaxSalesStatistics";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

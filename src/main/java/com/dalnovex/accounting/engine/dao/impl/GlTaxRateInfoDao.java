/*
 * Spring repository for GlTaxRateInfo that looks up tax rates by an example object through the
 * inherited selectList.
 */
package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.GlTaxRateInfo;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * GlTaxRateInfo数据处理类
 */
@Repository
public class GlTaxRateInfoDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlTaxRateInfo";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 按样例查询税率
     */
    public List<GlTaxRateInfo> selectAll(GlTaxRateInfo glTaxRateInfo) {
        // The caller's example goes through unchanged, so the rows returned depend on which of its
        // fields are set, whatever the method name suggests.
        return selectList(glTaxRateInfo);
    }
}

/*
 * Carries a batch-wide switch, fixed at construction, saying whether tax rate definitions are
 * cached, and a map of those definitions that stays null until setTaxRateMap fills it.
 */
package com.dalnovex.accounting.tax.Entity;

import com.dalnovex.accounting.dbmodel.GlTaxRateDefine;

import java.util.Map;

/**
 * 批量内的税率缓存：启用时税率定义只读一次，供各分段共用
 */
public class GlTaxCacheEntry {

    private final boolean useCache;
    private Map<String, GlTaxRateDefine> taxRateMap;

    public GlTaxCacheEntry(boolean useCache) {
        this.useCache = useCache;
    }

    public boolean isUseCache() {
        return useCache;
    }

    public Map<String, GlTaxRateDefine> getTaxRateMap() {
        return taxRateMap;
    }

    public void setTaxRateMap(Map<String, GlTaxRateDefine> taxRateMap) {
        this.taxRateMap = taxRateMap;
    }
}

/*
 * Registers taxable postings as pre-processing records by handing them to VatServiceImpl.preTax
 * together with a map of tax rate definitions. Paged queries over those records go through named
 * statements on BsGlTaxPrePostRes. The rate map comes from the caller's GlTaxCacheEntry when that
 * entry holds one, and otherwise from VatServiceImpl.taxRates.
 */
package com.dalnovex.accounting.vat.service;

import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.dbmodel.BsGlTaxPrePost;
import com.dalnovex.accounting.dbmodel.GlTaxRateDefine;
import com.dalnovex.accounting.tax.Entity.GlTaxCacheEntry;
import com.dalnovex.accounting.vat.api.PreTaxProcessPost;
import com.dalnovex.accounting.vat.entity.BsGlTaxPrePostEntity;
import com.dalnovex.accounting.vat.entity.VatDbEntity;
import com.dalnovex.accounting.vat.repository.BsGlTaxPrePostRes;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 价税分离预处理
 */
@Service
public class PreTaxProcessPostImpl implements PreTaxProcessPost {

    @Resource
    private VatServiceImpl vatService;
    @Resource
    private BsGlTaxPrePostRes bsGlTaxPrePostRes;

    @Override
    public VatDbEntity execute(List<BsGlPost> bsGlPosts, GlTaxCacheEntry glTaxCacheEntry) {
        // A null cache entry and an entry without a map both lead to loading the rates afresh.
        Map<String, GlTaxRateDefine> rates = glTaxCacheEntry == null ? null : glTaxCacheEntry.getTaxRateMap();
        if (rates == null) {
            rates = vatService.taxRates();
            // The loaded map is stored back only when the entry allows caching, so later calls
            // with that entry skip the load. Otherwise every call loads again.
            if (glTaxCacheEntry != null && glTaxCacheEntry.isUseCache()) {
                glTaxCacheEntry.setTaxRateMap(rates);
            }
        }
        return vatService.preTax(bsGlPosts, rates);
    }

    @Override
    public List<Map<String, Object>> getStepPage(Map<String, Object> map) {
        return bsGlTaxPrePostRes.selectList("processPostStepPageSize", map);
    }

    @Override
    public List<BsGlTaxPrePost> getOneStepPageSize(Map<String, Object> map) {
        return bsGlTaxPrePostRes.selectList("oneStepPageSize", map);
    }
}

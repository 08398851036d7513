/*
 * Builds a lookup of product mappings keyed by business product and transaction category, and
 * resolves a transaction's mapping from it. If the exact category is missing, the product's "ALL"
 * entry is used instead. getProdMappingMap loads every mapping row whatever systemId is passed.
 * getProdMapping accepts a map prepared by getProdMappingMap, so a caller can build the map once
 * and reuse it across many transactions.
 */
package com.dalnovex.accounting.engine.service;

import com.dalnovex.accounting.dbmodel.GlProdMapping;
import com.dalnovex.accounting.engine.api.ProdMappingService;
import com.dalnovex.accounting.engine.dao.impl.GlProdMappingDao;
import com.dalnovex.accounting.engine.entity.TranHistMappingEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 产品映射：映射表不分来源系统，各系统取同一份映射
 */
@Service
public class ProdMappingServiceImpl implements ProdMappingService {

    private static final String ALL = "ALL";

    @Resource
    private GlProdMappingDao glProdMappingDao;

    @Override
    public Object getProdMappingMap(String systemId) {
        List<GlProdMapping> glProdMappings = glProdMappingDao.selectList(new GlProdMapping());
        Map<String, GlProdMapping> prodMappingMap = new HashMap<>();
        for (GlProdMapping glProdMapping : glProdMappings) {
            // The key is "busiProd-tranCategory", e.g. product P01 with category ALL becomes
            // "P01-ALL". A later row with the same key replaces the earlier one in the map.
            prodMappingMap.put(glProdMapping.getBusiProd() + "-" + glProdMapping.getTranCategory(), glProdMapping);
        }
        return prodMappingMap;
    }

    @Override
    @SuppressWarnings("unchecked")
    public GlProdMapping getProdMapping(String systemId, TranHistMappingEntity tranHistMappingEntity, Object prodMappingMap) {
        // Any argument that is not a Map, null included, makes this call reload the whole table,
        // so callers in a loop should pass the prepared map.
        Map<String, GlProdMapping> mappings = prodMappingMap instanceof Map
                ? (Map<String, GlProdMapping>) prodMappingMap : (Map<String, GlProdMapping>) getProdMappingMap(systemId);
        String busiProd = tranHistMappingEntity.getBusiProd();
        GlProdMapping glProdMapping = mappings.get(busiProd + "-" + tranHistMappingEntity.getTranCategory());
        // Example: an entity P01/LOAN with no "P01-LOAN" entry gets the "P01-ALL" mapping, or null
        // when that entry is missing too.
        return glProdMapping != null ? glProdMapping : mappings.get(busiProd + "-" + ALL);
    }
}

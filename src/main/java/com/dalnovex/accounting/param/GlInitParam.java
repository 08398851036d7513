/*
 * Loads a map from marketing product to product type. A caller then passes postings to
 * autoUpdMarketParam along with that map, and gets back one record to insert for each marketing
 * product not yet known. The map is shared state that autoUpdMarketParam adds to, so when the same
 * map is reused across all postings, a product that appears in many postings is returned only
 * once.
 */
package com.dalnovex.accounting.param;

import com.dalnovex.accounting.dbmodel.GlMarketingProdType;
import com.dalnovex.accounting.dbmodel.GlPost;
import com.dalnovex.accounting.engine.dao.impl.GlMarketingProdTypeDao;
import com.dalnovex.accounting.util.BusiUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

/**
 * 参数初始化：营销产品参数随分录自动登记
 */
@Component
public class GlInitParam {

    @Resource
    private GlMarketingProdTypeDao glMarketingProdTypeDao;

    /**
     * @return 营销产品到账务产品类型
     */
    public Map<String, String> getAllMarketParamAsMap() {
        Map<String, String> marketMap = new HashMap<>();
        List<GlMarketingProdType> types = glMarketingProdTypeDao.selectList(new GlMarketingProdType());
        for (GlMarketingProdType type : types) {
            // If a marketing product appears twice, the type read last is kept.
            marketMap.put(type.getMarketingProd(), type.getProdType());
        }
        return marketMap;
    }

    /**
     * 分录的营销产品未登记的，登记到map并返回待新增的营销产品参数；已登记或无营销产品返回null
     */
    public GlMarketingProdType autoUpdMarketParam(GlPost glPost, Map<String, String> marketMap) {
        // Only the first posting seen for a product decides its type, and later postings with a
        // different product type do not change it.
        if (BusiUtil.isNull(glPost.getMarketingProd()) || marketMap.containsKey(glPost.getMarketingProd())) {
            return null;
        }
        // Adding the product to the map before returning stops later calls from returning a second
        // record for it; the record itself is not inserted here.
        marketMap.put(glPost.getMarketingProd(), glPost.getProdType());
        GlMarketingProdType type = new GlMarketingProdType();
        type.setMarketingProd(glPost.getMarketingProd());
        type.setProdType(glPost.getProdType());
        return type;
    }
}

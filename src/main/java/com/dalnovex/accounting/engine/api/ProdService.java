package com.dalnovex.accounting.engine.api;

import com.dalnovex.accounting.dbmodel.GlProdMapping;

import java.util.List;

/**
 * 产品参数查询
 */
public interface ProdService {

    /**
     * 业务产品的通用(交易类别ALL)映射，无映射返回null
     */
    GlProdMapping fetchProdMapping(String busiProd);

    /**
     * 业务产品在交易类别下的映射，无则取其通用(ALL)映射，都无返回null
     */
    GlProdMapping fetchProdMapping(String busiProd, String tranCategory);

    /**
     * 参加总分核对(有总账对账类型)的产品映射
     */
    List<GlProdMapping> fetchProdMappingForTotalCheck();
}

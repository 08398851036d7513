package com.dalnovex.accounting.engine.api;

import com.dalnovex.accounting.dbmodel.GlProdMapping;

/**
 * 产品参数查询
 */
public interface ProdService {

    /**
     * 业务产品对应的账务产品映射，无映射返回null
     */
    GlProdMapping fetchProdMapping(String busiProd);
}

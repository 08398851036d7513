package com.dalnovex.accounting.engine.api;

import com.dalnovex.accounting.dbmodel.GlProdMapping;
import com.dalnovex.accounting.engine.entity.TranHistMappingEntity;

/**
 * 产品映射(gl_prod_mapping)：业务产品与交易类别到账务产品类型、总分核对类型
 */
public interface ProdMappingService {

    /**
     * 来源系统可用的产品映射，键为 业务产品-交易类别
     */
    Object getProdMappingMap(String systemId);

    /**
     * 业务产品在交易类别下的映射，无则取其通用(ALL)映射，都无返回null
     *
     * @param prodMappingMap getProdMappingMap取得的映射
     */
    GlProdMapping getProdMapping(String systemId, TranHistMappingEntity tranHistMappingEntity, Object prodMappingMap);
}

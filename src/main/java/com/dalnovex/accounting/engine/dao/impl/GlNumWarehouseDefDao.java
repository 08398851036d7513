/*
 * Spring repository bean tied to the GlNumWarehouseDef namespace, adding nothing beyond the data
 * operations it inherits from BaseDaoSupportAc.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlNumWarehouseDef数据处理类
 */
@Repository
public class GlNumWarehouseDefDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlNumWarehouseDef";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

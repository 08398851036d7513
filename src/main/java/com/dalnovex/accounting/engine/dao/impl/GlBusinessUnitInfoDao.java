/*
 * Spring repository for GlBusinessUnitInfo records that adds no queries of its own beyond the
 * inherited BaseDaoSupportAc operations.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlBusinessUnitInfo数据处理类
 */
@Repository
public class GlBusinessUnitInfoDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlBusinessUnitInfo";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

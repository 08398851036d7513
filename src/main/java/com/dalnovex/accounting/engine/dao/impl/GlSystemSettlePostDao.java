/*
 * Spring repository bean for GlSystemSettlePost that declares no queries and only supplies its
 * model class name as the namespace.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlSystemSettlePost数据处理类
 */
@Repository
public class GlSystemSettlePostDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlSystemSettlePost";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

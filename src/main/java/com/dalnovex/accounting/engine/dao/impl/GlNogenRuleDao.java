/*
 * Spring repository bean for the GlNogenRule namespace; it declares no methods of its own, so
 * callers use only inherited base operations.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlNogenRule数据处理类
 */
@Repository
public class GlNogenRuleDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlNogenRule";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

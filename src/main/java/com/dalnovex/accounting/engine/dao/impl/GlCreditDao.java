package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * 免税信贷明细(gl_credit_source)数据处理类
 */
@Repository
public class GlCreditDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlCreditSource";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

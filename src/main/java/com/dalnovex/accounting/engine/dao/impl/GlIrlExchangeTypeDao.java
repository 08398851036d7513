/*
 * Repository that reads the quotation-convention flag of an exchange-rate type.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * 汇率类型(gl_irl_exchange_type)数据处理类
 */
@Repository
public class GlIrlExchangeTypeDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlIrlExchangeType";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 汇率类型的报价惯例标志，未定义返回null
     */
    public String getHbdFlag(String rateType) {
        // The rate type string is the statement's only parameter, and the flag comes back as a
        // plain String.
        return selectOne("getHbdFlag", rateType);
    }
}

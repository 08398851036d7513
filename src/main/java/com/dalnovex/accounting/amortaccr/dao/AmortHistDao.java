/*
 * Data access for AmortHist rows; it uses only the generic operations of the base class under this
 * mapper namespace.
 */
package com.dalnovex.accounting.amortaccr.dao;

import com.dalnovex.accounting.engine.dao.impl.BaseDaoSupportAc;

import org.springframework.stereotype.Repository;

/**
 * AmortHist数据处理类
 */
@Repository
public class AmortHistDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.AmortHist";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

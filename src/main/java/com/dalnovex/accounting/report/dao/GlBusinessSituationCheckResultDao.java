/*
 * Binds the business-situation check result namespace to the DAO base class and adds no methods of
 * its own.
 */
package com.dalnovex.accounting.report.dao;

import com.dalnovex.accounting.engine.dao.impl.BaseDaoSupportAc;

import org.springframework.stereotype.Repository;

/**
 * 业务状况表核对结果数据处理类
 */
@Repository
public class GlBusinessSituationCheckResultDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlBusinessSituationCheckResult";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

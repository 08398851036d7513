/*
 * Repository for GlProfitsStatementError rows: getNameSpace ties the inherited statements to this
 * entity's mapper namespace, and deleteAll empties the table through the inherited delete.
 */
package com.dalnovex.accounting.report.dao;

import com.dalnovex.accounting.engine.dao.impl.BaseDaoSupportAc;
import com.dalnovex.accounting.dbmodel.GlProfitsStatementError;

import org.springframework.stereotype.Repository;

/**
 * 损益表解析错误数据处理类
 */
@Repository
public class GlProfitsStatementErrorDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlProfitsStatementError";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 清空本表
     */
    public int deleteAll() {
        // A blank entity with no fields set serves as the delete condition.
        return delete(new GlProfitsStatementError());
    }
}

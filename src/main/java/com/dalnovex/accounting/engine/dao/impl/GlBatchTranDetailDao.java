/*
 * Supplies the batch file summary namespace to the inherited data-access operations and adds no
 * custom statements.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlBatchTranDetail(批量文件汇总信息)数据处理类
 */
@Repository
public class GlBatchTranDetailDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlBatchTranDetail";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

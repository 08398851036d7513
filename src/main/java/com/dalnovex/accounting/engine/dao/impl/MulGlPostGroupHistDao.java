/*
 * Returns the MulGlPostGroupHist model's qualified name from getNameSpace; it declares no queries
 * of its own and inherits all access.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * 多层账分录汇总历史(mul_gl_post_group_hist)数据处理类
 */
@Repository
public class MulGlPostGroupHistDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.MulGlPostGroupHist";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

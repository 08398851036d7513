/*
 * Repository bean bound to the GlPostUnreal namespace; it has no methods beyond those inherited
 * from the base class.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlPostUnreal数据处理类
 */
@Repository
public class GlPostUnrealDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlPostUnreal";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}

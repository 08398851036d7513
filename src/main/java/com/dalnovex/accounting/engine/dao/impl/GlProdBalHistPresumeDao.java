/*
 * Reads estimated product balance history through the selectOldSourceProd statement, using the
 * caller's GlProdBalHistPresume object directly as the statement parameter.
 */
package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.GlProdBalHistPresume;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * GlProdBalHistPresume数据处理类
 */
@Repository
public class GlProdBalHistPresumeDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlProdBalHistPresume";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 预估产品余额自备份日期起的历史
     */
    public List<GlProdBalHistPresume> selectOldSourceProd(GlProdBalHistPresume glProdBalHistPresume) {
        // No fields are set here; the caller must fill every field the statement filters on.
        return selectList("selectOldSourceProd", glProdBalHistPresume);
    }
}

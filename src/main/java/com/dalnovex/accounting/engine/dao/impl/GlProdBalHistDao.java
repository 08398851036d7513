/*
 * Reads product balance history through the selectOldProd statement, passing the caller's
 * GlProdBalHist object itself as the parameter.
 */
package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.GlProdBalHist;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * GlProdBalHist数据处理类
 */
@Repository
public class GlProdBalHistDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlProdBalHist";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 产品余额自备份日期起的历史
     */
    public List<GlProdBalHist> selectOldProd(GlProdBalHist glProdBalHist) {
        // The object is handed over without building a new one, so the statement sees whatever
        // fields the caller set.
        return selectList("selectOldProd", glProdBalHist);
    }
}

/*
 * Spring repository for tax-free transfer definitions (GlTaxFreeDefine) that reads all of them
 * through one parameterless named statement.
 */
package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.GlTaxFreeDefine;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * GlTaxFreeDefine数据处理类
 */
@Repository
public class GlTaxfreeDefineDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlTaxFreeDefine";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 全部免税转出定义，按编号排序
     */
    public List<GlTaxFreeDefine> getGlTaxfeeDefInfo() {
        // Any ordering comes from the named statement; the list is returned as received.
        return selectList("getGlTaxfeeDefInfo");
    }
}

/*
 * Queries system definitions by example through the base class's selectList and returns every
 * matching row. The condition object is passed through unchanged.
 */
package com.dalnovex.accounting.param.dao;

import com.dalnovex.accounting.dbmodel.GlSystemDef;
import com.dalnovex.accounting.engine.dao.impl.BaseDaoSupportAc;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * GlSystemDef(系统定义)数据处理类
 */
@Repository
public class GLSystemDefDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlSystemDef";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 按样例的非空字段查询，空样例为全部
     */
    public List<GlSystemDef> selectAll(GlSystemDef condition) {
        return selectList(condition);
    }
}

/*
 * Data access for the COA summary statements and the unload-data definitions, built on
 * BaseDaoSupportAc. Its statements run under the GlUnloadDataDef mapper namespace.
 */
package com.dalnovex.accounting.coasummary.repo;

import com.dalnovex.accounting.dbmodel.GlUnloadDataDef;
import com.dalnovex.accounting.engine.dao.impl.BaseDaoSupportAc;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * 科目汇总与卸数定义的数据处理类
 */
@Repository
public class CoaSummaryRepository extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlUnloadDataDef";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 全部卸数定义
     */
    public List<GlUnloadDataDef> queryUnloadDataAll() {
        // An empty condition object filters nothing, so every definition row is returned.
        return selectList(new GlUnloadDataDef());
    }

    /**
     * 汇总维度、文件类型的卸数表，未定义时为null
     */
    public String getUnloadTableName(String summaryDimension, String fileType) {
        GlUnloadDataDef key = new GlUnloadDataDef();
        key.setSummaryDimension(summaryDimension);
        key.setFileType(fileType);
        // Summary dimension and file type together form the key of the lookup.
        GlUnloadDataDef def = selectByPrimaryKey(key);
        return def == null ? null : def.getTableName();
    }
}

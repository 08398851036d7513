/*
 * Fetches backup-clean parameters either by source table name or by example. Example matches are
 * returned sorted by that name.
 */
package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.GlBackupCleanParam;

import java.util.Comparator;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * GlBackupCleanParam数据处理类
 */
@Repository
public class GlBackupCleanParamDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlBackupCleanParam";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 按原表名查询参数
     *
     * @param baseTableName 原表名
     * @return 参数，不存在返回null
     */
    public GlBackupCleanParam getByTableName(String baseTableName) {
        GlBackupCleanParam param = new GlBackupCleanParam();
        param.setBaseTableName(baseTableName);
        return selectByPrimaryKey(param);
    }

    /**
     * 按样例的非空字段查询参数，按原表名排序
     *
     * @param condition 查询样例，字段全空时返回全部
     * @return 参数列表
     */
    public List<GlBackupCleanParam> selectByCondition(GlBackupCleanParam condition) {
        List<GlBackupCleanParam> list = selectList(condition);
        // Sorts in place by natural, case-sensitive String order, so "GL_ACCT" comes before
        // "gl_hist". A row with a null baseTableName makes Comparator.comparing throw
        // NullPointerException.
        list.sort(Comparator.comparing(GlBackupCleanParam::getBaseTableName));
        return list;
    }
}

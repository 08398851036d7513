/*
 * Spring repository for the GlSystem parameter row. getDate and the no-argument selectGlSystem
 * both read that row through an empty example, the one-argument selectGlSystem reads by a
 * caller-built example, and updateFileError writes the file error flag through a named statement.
 */
package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.GlSystem;

import org.springframework.stereotype.Repository;

/**
 * GlSystem数据处理类
 */
@Repository
public class GlSystemDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlSystem";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 查询系统日期（系统参数表只有一行）
     *
     * @return 系统参数
     */
    public GlSystem getDate() {
        // Builds an empty GlSystem example and asks the inherited selectOne for a single result.
        return selectOne(new GlSystem());
    }

    /**
     * 按样例的非空字段查询系统参数，空样例即唯一的系统参数行
     *
     * @param glSystem 查询样例
     * @return 系统参数
     */
    public GlSystem selectGlSystem(GlSystem glSystem) {
        return selectOne(glSystem);
    }

    /**
     * 系统参数(唯一的一行)
     */
    public GlSystem selectGlSystem() {
        // Delegates to getDate, so both no-argument entry points read the row the same way.
        return getDate();
    }

    /**
     * 置文件异常标志(Y有文件处理未结束，N无)
     */
    public int updateFileError(String fileErrorFlag) {
        // The flag string is the statement's only parameter; the returned int is whatever the
        // inherited update reports.
        return update("updateFileError", fileErrorFlag);
    }
}

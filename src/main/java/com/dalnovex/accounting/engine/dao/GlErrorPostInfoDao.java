/*
 * Reads error posting records through named statements in the GlErrorPostInfo mapper namespace.
 * The base DAO supplies the generic insert, update and delete operations.
 */
package com.dalnovex.accounting.engine.dao;

import com.dalnovex.accounting.dbmodel.GlErrorPostInfo;
import com.dalnovex.accounting.engine.dao.impl.BaseDaoSupportAc;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * GlErrorPostInfo数据处理类
 */
@Repository
public class GlErrorPostInfoDao extends BaseDaoSupportAc {
    /**
     * Prefix of every statement id this DAO issues. For example, "selectByReference" resolves to
     * this value followed by ".selectByReference".
     */
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlErrorPostInfo";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 机构(branch)、来源系统(systemId，可空)在上一运行日(lastRunDate)参考号位于[segmentStart, segmentEnd]的记录
     */
    public List<GlErrorPostInfo> selectByReference(Map<String, Object> param) {
        // The caller's map is passed through unchanged, so its keys must match the names used in
        // the comment above. A null systemId is allowed.
        return selectList("selectByReference", param);
    }
}

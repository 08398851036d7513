/*
 * Reads attached posting records through named statements in the GlPostAttach mapper namespace.
 * The base DAO supplies the generic write operations.
 */
package com.dalnovex.accounting.engine.dao;

import com.dalnovex.accounting.dbmodel.GlPostAttach;
import com.dalnovex.accounting.engine.dao.impl.BaseDaoSupportAc;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * GlPostAttach数据处理类
 */
@Repository
public class GlPostAttachDao extends BaseDaoSupportAc {
    /**
     * Prefix joined with each sqlId. For example, "selectByReference" becomes this value followed
     * by ".selectByReference".
     */
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlPostAttach";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 机构(branch)、来源系统(systemId，可空)在上一运行日(lastRunDate)参考号位于[segmentStart, segmentEnd]的记录
     */
    public List<GlPostAttach> selectByReference(Map<String, Object> param) {
        // The caller's map is handed over as is, with keys branch, systemId (may be null),
        // lastRunDate, segmentStart and segmentEnd.
        return selectList("selectByReference", param);
    }
}

/*
 * Spring repository for the year-end adjustment status row (GlYearAdjStatus). It reads that row
 * through a parameterless named statement and updates it by building a GlYearAdjStatus carrying
 * the new flag, date and user ids.
 */
package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.GlYearAdjStatus;

import java.util.Date;

import org.springframework.stereotype.Repository;

/**
 * GlYearAdjStatus数据处理类
 */
@Repository
public class GlYearAdjStatusDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlYearAdjStatus";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 年结调整状态(表中唯一的一行)
     */
    public GlYearAdjStatus getYearAdjStatus() {
        // Takes no parameter, so the statement itself must single out the row that selectOne
        // returns.
        return selectOne("getYearAdjStatus");
    }

    /**
     * 置年结调整状态，登记调整日期与操作、授权柜员
     */
    public int updateAdjStatus(String completeFlag, Date adjDate, String userId, String authUserId) {
        // A new object is built rather than reusing a read one, so only the four fields set below
        // carry values into the update.
        GlYearAdjStatus glYearAdjStatus = new GlYearAdjStatus();
        glYearAdjStatus.setCompleteFlag(completeFlag);
        glYearAdjStatus.setAdjDate(adjDate);
        glYearAdjStatus.setUserId(userId);
        glYearAdjStatus.setAuthUserId(authUserId);
        // Returns the row count from the inherited update.
        return update("updateAdjStatus", glYearAdjStatus);
    }
}

/*
 * Deletes old report log rows by passing a caller-built map to the deleteReportLog statement.
 */
package com.dalnovex.accounting.engine.dao.impl;

import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * GlReportLog数据处理类
 */
@Repository
public class GlReportLogDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlReportLog";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 删除会计日期(runDate)前若干月(months，为负数)之前的报表日志
     */
    public int deleteReportLog(Map<String, Object> param) {
        // The map goes through as is; this class neither adds keys nor checks them.
        return delete("deleteReportLog", param);
    }
}

/*
 * Fetches a report definition through a primary-key lookup on the report id.
 */
package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.GlRptDefine;

import org.springframework.stereotype.Repository;

/**
 * GlRptDefine数据处理类
 */
@Repository
public class GlRptDefineDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlRptDefine";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 报表定义，无则返回null
     */
    public GlRptDefine selectByRptId(String rptId) {
        GlRptDefine glRptDefine = new GlRptDefine();
        glRptDefine.setReportId(rptId);
        // The rptId argument is stored through setReportId, so the key field is reportId even
        // though the parameter is named rptId.
        return selectByPrimaryKey(glRptDefine);
    }
}

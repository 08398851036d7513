/*
 * Loads monthly product base figures for one branch and accounting period by building a four-key
 * map for the getPeriodData statement.
 */
package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.GlProdMonth;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * GlProdMonth数据处理类
 */
@Repository
public class GlProdMonthDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlProdMonth";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 机构在会计期间的产品月基数
     *
     * @param yearFirst 会计期间所在年的第一天
     */
    public List<GlProdMonth> getPeriodData(String branch, String year, String periodNo, Date yearFirst) {
        Map<String, Object> param = new HashMap<>();
        param.put("branch", branch);
        param.put("year", year);
        param.put("periodNo", periodNo);
        // The year's first day travels under the key tranDate, not yearFirst, so the statement
        // must read tranDate; these four keys are its only inputs.
        param.put("tranDate", yearFirst);
        return selectList("getPeriodData", param);
    }
}

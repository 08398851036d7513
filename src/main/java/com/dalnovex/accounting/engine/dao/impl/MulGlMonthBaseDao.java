/*
 * Spring repository for multi-level monthly bases (MulGlMonthBase) that fetches one base row by
 * account key elements plus a year and period through a named statement.
 */
package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.MulGlMonthBase;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * MulGlMonthBase数据处理类
 */
@Repository
public class MulGlMonthBaseDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.MulGlMonthBase";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 按多层账账户要素与会计期间查月基数
     */
    public MulGlMonthBase selectMulGlMonthBase(String branch, String glCode, String profitCenter, String company,
                                               String businessUnit, String periodNo, String year) {
        // Year and periodNo are Strings like the key elements, so a call such as ("2024", "03")
        // placed in the wrong slots compiles silently. Order is branch, glCode, profitCenter,
        // company, businessUnit, periodNo, year.
        Map<String, Object> param = new HashMap<>();
        param.put("branch", branch);
        param.put("glCode", glCode);
        param.put("profitCenter", profitCenter);
        param.put("company", company);
        param.put("businessUnit", businessUnit);
        param.put("periodNo", periodNo);
        param.put("year", year);
        // Expects at most one row for the given account and period.
        return selectOne("selectMulGlMonthBase", param);
    }
}

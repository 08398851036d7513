/*
 * Repository for summed monthly base figures that offers the same period and single-row lookups as
 * GlMonthBaseDao.
 */
package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.GlMonthBaseSum;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * GlMonthBaseSum数据处理类
 */
@Repository
public class GlMonthBaseSumDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlMonthBaseSum";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 机构在会计期间的月基数
     */
    public List<GlMonthBaseSum> getPeriodData(String branch, String year, String periodNo) {
        // Same keys as GlMonthBaseDao.getPeriodData: branch, year and periodNo, with year and
        // period as strings.
        Map<String, Object> param = new HashMap<>();
        param.put("branch", branch);
        param.put("year", year);
        param.put("periodNo", periodNo);
        return selectList("getPeriodData", param);
    }

    /**
     * 按账户要素与会计期间查月基数
     */
    public GlMonthBaseSum selectGlMonthBaseSum(String branch, String ccy, String glCode, String profitCenter, String company, String periodNo, String year, String systemId) {
        // The key set matches GlMonthBaseDao.selectGlMonthBase except that no tranDate is sent, so
        // only the eight account and period values decide the row.
        Map<String, Object> param = new HashMap<>();
        param.put("branch", branch);
        param.put("ccy", ccy);
        param.put("glCode", glCode);
        param.put("profitCenter", profitCenter);
        param.put("company", company);
        param.put("periodNo", periodNo);
        param.put("year", year);
        param.put("systemId", systemId);
        return selectOne("selectGlMonthBaseSum", param);
    }
}

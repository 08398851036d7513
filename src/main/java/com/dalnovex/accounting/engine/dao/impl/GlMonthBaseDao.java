/*
 * Repository for monthly base figures, read in three ways: every row of a branch for one
 * accounting period, the single row for a full set of account attributes and period, and a summed
 * debit amount across reporting branches for a tax filing. Year and period number are passed as
 * strings throughout. GlMonthBaseSumDao offers the first two reads against the summary table.
 */
package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.GlMonthBase;
import com.dalnovex.accounting.tax.Entity.TaxBranchEntity;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * GlMonthBase数据处理类
 */
@Repository
public class GlMonthBaseDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlMonthBase";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 机构在会计期间的月基数
     */
    public List<GlMonthBase> getPeriodData(String branch, String year, String periodNo) {
        // The keys branch, year and periodNo are read by getPeriodData; year and period are
        // matched as strings, so their format must match the stored values.
        Map<String, Object> param = new HashMap<>();
        param.put("branch", branch);
        param.put("year", year);
        param.put("periodNo", periodNo);
        return selectList("getPeriodData", param);
    }

    /**
     * 按账户要素与会计期间查月基数
     *
     * @param tranDate 会计期间所在年的第一天
     */
    public GlMonthBase selectGlMonthBase(String branch, String ccy, String glCode, String profitCenter, String company,
                                         String periodNo, String year, String systemId, Date tranDate) {
        // Eight account and period keys pin down one row, and tranDate is added as the first day
        // of the period's year. The GlMonthBaseSumDao version of this lookup has no date key.
        Map<String, Object> param = new HashMap<>();
        param.put("branch", branch);
        param.put("ccy", ccy);
        param.put("glCode", glCode);
        param.put("profitCenter", profitCenter);
        param.put("company", company);
        param.put("periodNo", periodNo);
        param.put("year", year);
        param.put("systemId", systemId);
        param.put("tranDate", tranDate);
        return selectOne("selectGlMonthBase", param);
    }

    /**
     * 申报机构在年度各期间科目借方发生额合计(月基数汇总gl_month_base_sum)，返回一行TOTAL_DR_AMT
     */
    public List<Map<String, Object>> getMonthBaseUnManaSum(String[] periodList, String year, String glCode, List<TaxBranchEntity> branchList) {
        // periodList is an array and branchList holds TaxBranchEntity objects, so the statement
        // iterates both. The result is a list of maps whose single row carries the TOTAL_DR_AMT
        // column.
        Map<String, Object> param = new HashMap<>();
        param.put("periodList", periodList);
        param.put("year", year);
        param.put("glCode", glCode);
        param.put("branchList", branchList);
        return selectList("getMonthBaseUnManaSum", param);
    }
}

package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.tax.Entity.TaxBranchEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * 月基数(gl_month_base_sum)的汇总查询
 */
@Repository
public class GlMonthBaseDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlMonthBaseSum";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 申报机构在年度各期间科目借方发生额合计，返回一行TOTAL_DR_AMT
     */
    public List<Map<String, Object>> getMonthBaseUnManaSum(String[] periodList, String year, String glCode, List<TaxBranchEntity> branchList) {
        Map<String, Object> param = new HashMap<>();
        param.put("periodList", periodList);
        param.put("year", year);
        param.put("glCode", glCode);
        param.put("branchList", branchList);
        return selectList("getMonthBaseUnManaSum", param);
    }
}

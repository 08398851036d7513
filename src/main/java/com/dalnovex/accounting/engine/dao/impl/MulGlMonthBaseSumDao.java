/*
 * Spring repository for multi-level monthly base sums (MulGlMonthBaseSum) that lists a branch's
 * rows for one accounting year and period.
 */
package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.MulGlMonthBaseSum;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * MulGlMonthBaseSum数据处理类
 */
@Repository
public class MulGlMonthBaseSumDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.MulGlMonthBaseSum";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 机构在会计期间的多层账月基数
     */
    public List<MulGlMonthBaseSum> getPeriodData(String branch, String year, String periodNo) {
        // This method takes year before periodNo, the reverse of
        // MulGlMonthBaseDao.selectMulGlMonthBase, and all three are Strings.
        Map<String, Object> param = new HashMap<>();
        param.put("branch", branch);
        param.put("year", year);
        param.put("periodNo", periodNo);
        return selectList("getPeriodData", param);
    }
}

/*
 * Holds the end-of-day posting detail summaries and clears them per accounting date, restricted to
 * a list of source systems.
 */
package com.dalnovex.accounting.engine.dao.impl;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * BsEodPostMultSum(日终会计分录明细汇总)数据处理类
 */
@Repository
public class BsEodPostMultSumDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.BsEodPostMultSum";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 删除会计日期所列来源系统的记录
     */
    public int deleteByDate(Date runDate, List<String> systemList) {
        // Keys runDate and systemList are what the deleteByDate statement reads. The list is
        // passed as given, whether empty or null.
        Map<String, Object> param = new HashMap<>();
        param.put("runDate", runDate);
        param.put("systemList", systemList);
        return delete("deleteByDate", param);
    }
}

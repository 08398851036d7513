/*
 * Maintains the end-of-day amount-summary mismatch records. It deletes them per accounting date
 * and system list, and reads them per system and date by example.
 */
package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.BsEodPostSumError;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * BsEodPostSumError(日终会计分录发生额汇总核对不符)数据处理类
 */
@Repository
public class BsEodPostSumErrorDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.BsEodPostSumError";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 删除会计日期所列来源系统的记录
     */
    public int deleteByDate(Date runDate, List<String> systemList) {
        // The map carries runDate and systemList under the names the statement expects.
        Map<String, Object> param = new HashMap<>();
        param.put("runDate", runDate);
        param.put("systemList", systemList);
        return delete("deleteByDate", param);
    }

    /**
     * 来源系统会计日期的发生额汇总核对不符记录
     */
    public List<BsEodPostSumError> errorData(Date runDate, String systemId) {
        // Only tranDate and systemId are set on the example, so the other fields, left null, do
        // not narrow the match. A null systemId therefore leaves only the date as a filter.
        BsEodPostSumError example = new BsEodPostSumError();
        example.setTranDate(runDate);
        example.setSystemId(systemId);
        return selectList(example);
    }
}

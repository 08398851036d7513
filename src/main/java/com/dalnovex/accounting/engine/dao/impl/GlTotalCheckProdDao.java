/*
 * Spring repository for GlTotalCheckProd rows that deletes the check differences for a branch
 * range on one run date through a named statement.
 */
package com.dalnovex.accounting.engine.dao.impl;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * GlTotalCheckProd数据处理类
 */
@Repository
public class GlTotalCheckProdDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlTotalCheckProd";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 删除机构区间[branchStart, branchEnd]在对账日期的核对差异
     */
    public int deleteByBranch(String branchStart, String branchEnd, Date runDate) {
        // Packs the two branch bounds and the date into one map. For example, branchStart "0100"
        // and branchEnd "0199" reach the statement as those exact strings, so how they compare is
        // decided there.
        Map<String, Object> param = new HashMap<>();
        param.put("branchStart", branchStart);
        param.put("branchEnd", branchEnd);
        param.put("runDate", runDate);
        // Returns the delete count reported by the inherited delete.
        return delete("deleteByBranch", param);
    }
}

/*
 * Data access for multi-layer ledger entries (MulGlPost). The list query passes a map the caller
 * builds straight to backUpMulConvert. The delete builds its own map from a trade date, a status
 * and a branch list.
 */
package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.MulGlPost;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * MulGlPost数据处理类
 */
@Repository
public class MulGlPostDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.MulGlPost";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 会计日期的多层账分录
     */
    public List<MulGlPost> backUpMulConvert(Map<String, Object> param) {
        return selectList("backUpMulConvert", param);
    }

    /**
     * 删除机构列表在交易日期给定状态的多层账重估分录汇总
     */
    public int deleteMulGlPostByBranchList(Date tranDate, String status, List<String> branchList) {
        // The keys tranDate, status and branchList must match the parameter names the mapped
        // delete statement reads; the values go in unchanged, nulls included.
        Map<String, Object> param = new HashMap<>();
        param.put("tranDate", tranDate);
        param.put("status", status);
        param.put("branchList", branchList);
        return delete("deleteMulGlPostByBranchList", param);
    }
}

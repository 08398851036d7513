/*
 * Reads adjustment report headers that still have reversal details awaiting posting. It stamps
 * headers with their posting date by reference and reversal flag.
 */
package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.GlAdjustRptMain;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * GlAdjustRptMain数据处理类
 */
@Repository
public class GlAdjustRptMainDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlAdjustRptMain";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 会计日期前登记、给定项目、冲正标志与调账状态且有待入账冲正明细的调账抬头
     */
    public List<GlAdjustRptMain> selectGlAdjust(Map<String, Object> param) {
        // The filter values come from the caller's map, so its key names are part of the statement
        // contract.
        return selectList("selectGlAdjust", param);
    }

    /**
     * 按参考号与冲正标志更新入账日期与时间戳
     */
    public int updateByReferenceAndReversal(GlAdjustRptMain glAdjustRptMain) {
        return update("updateByReferenceAndReversal", glAdjustRptMain);
    }
}

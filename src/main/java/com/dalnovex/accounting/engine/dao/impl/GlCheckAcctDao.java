/*
 * Repository for check-account registrations. Its one custom operation deletes the rows for a list
 * of check numbers within a trade-date range, so that they can be rebuilt.
 */
package com.dalnovex.accounting.engine.dao.impl;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * GlCheckAcct数据处理类
 */
@Repository
public class GlCheckAcctDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlCheckAcct";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 删除核对编号(checkNos)在交易日区间[startDate, endDate]的登记，重新生成前调用
     */
    public int deleteByCheckNos(List<String> checkNos, Date startDate, Date endDate) {
        // The keys checkNos, startDate and endDate must match the parameter names read by the
        // deleteByCheckNos statement; the int result of the inherited delete is returned as is.
        Map<String, Object> param = new HashMap<>();
        param.put("checkNos", checkNos);
        param.put("startDate", startDate);
        param.put("endDate", endDate);
        return delete("deleteByCheckNos", param);
    }
}

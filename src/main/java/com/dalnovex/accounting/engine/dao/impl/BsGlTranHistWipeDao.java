/*
 * Marks wipe history rows with a processing flag in one batch update. The caller supplies the
 * trade numbers, the accounting date, the flag and an optional branch.
 */
package com.dalnovex.accounting.engine.dao.impl;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * BsGlTranHistWipe数据处理类
 */
@Repository
public class BsGlTranHistWipeDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.BsGlTranHistWipe";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 机构下会计日期的冲正流水(交易号在列表中)置为给定处理标志
     *
     * @param tradeNos   交易号
     * @param runDate    会计日期
     * @param wipeStatus 处理标志：Y已处理、F原交易不存在
     * @param branch     机构，可为空
     * @return 更新条数
     */
    public int updateWipeStatus(List<String> tradeNos, Date runDate, String wipeStatus, String branch) {
        // The map keys are the names the updateWipeStatus statement sees, so wipeStatus travels as
        // "wipeFlag" and tradeNos as "tradeNoList". Renaming a key on only one side breaks the
        // binding.
        Map<String, Object> param = new HashMap<>();
        param.put("tradeNoList", tradeNos);
        param.put("runDate", runDate);
        param.put("wipeFlag", wipeStatus);
        param.put("branch", branch);
        return update("updateWipeStatus", param);
    }
}

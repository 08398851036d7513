/*
 * Spring repository for settlement check detail rows (GlSystemSettleCheckDetail) that counts rows
 * matching an example and deletes rows through a named statement fed by a caller-built map.
 */
package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.GlSystemSettleCheckDetail;

import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * GlSystemSettleCheckDetail数据处理类
 */
@Repository
public class GlSystemSettleCheckDetailDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlSystemSettleCheckDetail";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 符合样例的核对明细数
     */
    public int count(GlSystemSettleCheckDetail glSystemSettleCheckDetail) {
        // Counts by loading every matching row and taking the list size, so the cost grows with
        // the number of matches.
        return selectList(glSystemSettleCheckDetail).size();
    }

    /**
     * 删除渠道流水号区间内会计日期的核对明细
     */
    public int deleteBeforeSegment(Map<String, Object> param) {
        // The caller's map goes to the named delete statement unchanged, so its keys must be the
        // names that statement reads.
        return delete("deleteBeforeSegment", param);
    }
}

/*
 * Looks up backed-up transaction history by channel sequence number, up to a cut-off date.
 */
package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.BsGlTranHistBak;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * BsGlTranHistBak数据处理类
 */
@Repository
public class BsGlTranHistBakDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.BsGlTranHistBak";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 渠道流水号在上一运行日及以前备份的交易流水
     */
    public List<BsGlTranHistBak> selectSettleTranHist(String channelSeqNo, Date lastRunDate) {
        // lastRunDate acts as an upper bound: the statement returns backups dated on or before it.
        Map<String, Object> param = new HashMap<>();
        param.put("channelSeqNo", channelSeqNo);
        param.put("lastRunDate", lastRunDate);
        return selectList("selectSettleTranHist", param);
    }
}

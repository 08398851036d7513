/*
 * Works on the transaction history table. It counts and marks reversals of an original
 * transaction, reads by channel sequence number, sums a system's flows for a date, and finds which
 * transactions already exist. Each method builds a parameter map under the key names its statement
 * expects. getExistsTranForEod also deduplicates its input before querying.
 */
package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.BsGlTranHist;
import com.dalnovex.accounting.model.AllFileCheck;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.stereotype.Repository;

/**
 * BsGlTranHist数据处理类
 */
@Repository
public class BsGlTranHistDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.BsGlTranHist";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 会计日期内原交易(正常或已冲正)的流水条数
     *
     * @param reversalSeqNo 原交易流水号
     * @param runDate       会计日期
     * @return 条数
     */
    public int selectReversalNorX(String reversalSeqNo, Date runDate) {
        // The original sequence number goes under glSeqNo, the key the statement matches against.
        Map<String, Object> param = new HashMap<>();
        param.put("glSeqNo", reversalSeqNo);
        param.put("runDate", runDate);
        Integer count = selectOne("selectReversalNorX", param);
        // A null count from the statement is reported as 0.
        return count == null ? 0 : count;
    }

    /**
     * 将原交易(流水号为冲正流水的原流水号)中正常状态的记录置为给定冲正标志
     *
     * @param reversalSeqNo 原交易流水号
     * @param runDate       会计日期
     * @param reversal      冲正标志
     * @return 更新条数
     */
    public int updateReversalN(String reversalSeqNo, Date runDate, String reversal) {
        // The map uses the same keys as selectReversalNorX, plus reversal, the flag value written.
        Map<String, Object> param = new HashMap<>();
        param.put("glSeqNo", reversalSeqNo);
        param.put("runDate", runDate);
        param.put("reversal", reversal);
        return update("updateReversalN", param);
    }

    /**
     * 机构下会计日期的原交易(流水号在列表中)置为给定冲正标志
     *
     * @param reversalSeqNos 原交易流水号
     * @param runDate        会计日期
     * @param reversal       冲正标志
     * @param branch         机构
     * @return 更新条数
     */
    public int updateReversals(List<String> reversalSeqNos, Date runDate, String reversal, String branch) {
        // The list goes under glSeqNos, and branch limits the update to one branch.
        Map<String, Object> param = new HashMap<>();
        param.put("glSeqNos", reversalSeqNos);
        param.put("runDate", runDate);
        param.put("reversal", reversal);
        param.put("branch", branch);
        return update("updateReversals", param);
    }

    /**
     * 渠道流水号的交易流水
     */
    public List<BsGlTranHist> selectSettleTranHist(String channelSeqNo) {
        // Unlike the backup table's lookup, no date bound is applied here.
        Map<String, Object> param = new HashMap<>();
        param.put("channelSeqNo", channelSeqNo);
        return selectList("selectSettleTranHist", param);
    }

    /**
     * 会计日期(runDate)来源系统(sendSystem)某数据标志(dataFlag)流水的笔数与金额
     */
    public AllFileCheck selectInpForSum(Map<String, Object> param) {
        // The caller's map is passed through, with runDate, sendSystem and dataFlag.
        return selectOne("selectInpForSum", param);
    }

    /**
     * 流水中已入交易历史表的交易，以 机构-交易号 表示
     */
    public Set<String> getExistsTranForEod(List<BsGlTranHist> bsGlTranHists) {
        Set<String> exists = new HashSet<>();
        // Null trade numbers are dropped and repeats removed. For example, input trade numbers T1,
        // null, T1, T2 give the list [T1, T2].
        List<String> tradeNos = bsGlTranHists.stream().map(BsGlTranHist::getTradeNo).filter(Objects::nonNull).distinct().collect(Collectors.toList());
        // With no trade numbers the query is skipped and an empty set is returned.
        if (!tradeNos.isEmpty()) {
            Map<String, Object> param = new HashMap<>();
            param.put("tradeNoList", tradeNos);
            // Results land in a HashSet, so duplicates returned by the statement collapse and the
            // order is not kept.
            exists.addAll(selectList("selectExistsTran", param));
        }
        return exists;
    }
}

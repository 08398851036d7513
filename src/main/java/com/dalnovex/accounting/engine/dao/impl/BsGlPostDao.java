/*
 * Works on the posting table through named statements. It marks reversals, selects postings
 * waiting for core booking, sets raise-type and handled flags, runs the imbalance and stop-check
 * queries, and clears postings per date and system. Each method builds a parameter map under the
 * key names its statement reads, or passes the caller's map through.
 */
package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.BsGlPost;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * BsGlPost数据处理类
 */
@Repository
public class BsGlPostDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.BsGlPost";

    protected String getNameSpace() {
        return NAMESPACE;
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
        Map<String, Object> param = new HashMap<>();
        // The original sequence number is sent under the key glSeqNo, because the statement
        // matches it against the posting's own sequence number.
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
        Map<String, Object> param = new HashMap<>();
        // The list goes under glSeqNos, and branch further limits the update to one branch.
        param.put("glSeqNos", reversalSeqNos);
        param.put("runDate", runDate);
        param.put("reversal", reversal);
        param.put("branch", branch);
        return update("updateReversals", param);
    }

    /**
     * 当日(runDate)有待送核心记账分录的参考号
     */
    public List<String> selectBsGlPostReference(String runDate) {
        // runDate here is a String, not a Date, and is put into the map as given.
        Map<String, Object> param = new HashMap<>();
        param.put("runDate", runDate);
        return selectList("selectBsGlPostReference", param);
    }

    /**
     * 参考号当日待送核心记账的分录，按序号
     */
    public List<BsGlPost> selectBsGlPost(String runDate, String ccy, String reference) {
        // ccy, runDate and reference are all put into the map, including when null.
        Map<String, Object> param = new HashMap<>();
        param.put("runDate", runDate);
        param.put("ccy", ccy);
        param.put("reference", reference);
        return selectList("selectBsGlPost", param);
    }

    /**
     * 机构下一运行日前借贷不平的分录(按系统、渠道流水汇总)
     */
    public List<BsGlPost> selectForBalance1(Map<String, Object> param) {
        // The caller builds the map for this statement. Its branch and run-date keys come from the
        // comment above.
        return selectList("selectForBalance1", param);
    }

    /**
     * 机构下一运行日前借贷不平的分录(按币种、日期汇总)
     */
    public List<BsGlPost> selectForBalance2(Map<String, Object> param) {
        // Same caller-built map as selectForBalance1, but summarised by currency and date.
        return selectList("selectForBalance2", param);
    }

    /**
     * 参考号的分录置送核心记账标志
     */
    public int updateRaiseTypeByReference(Date postDate, String reference, String raiseType) {
        // postDate and reference select the rows, and raiseType is the value written.
        Map<String, Object> param = new HashMap<>();
        param.put("postDate", postDate);
        param.put("reference", reference);
        param.put("raiseType", raiseType);
        return update("updateRaiseTypeByReference", param);
    }

    /**
     * 分录置已记账标志
     */
    public int updateHandleAccountFlag(Date postDate, String reference, Long indexId, String handleAccountFlag) {
        // indexId narrows the update within a reference to one posting row.
        Map<String, Object> param = new HashMap<>();
        param.put("postDate", postDate);
        param.put("reference", reference);
        param.put("indexId", indexId);
        param.put("handleAccountFlag", handleAccountFlag);
        return update("updateHandleAccountFlag", param);
    }

    /**
     * 参考号的记账明细
     */
    public List<BsGlPost> selectBatchGlPostByReference(String reference) {
        // The reference string itself is the statement parameter.
        return selectList("selectBatchGlPostByReference", reference);
    }

    /**
     * 机构列表(branchList)在会计日期(runDate)记入科目列表(glCodeList)的分录
     */
    public List<BsGlPost> selectByBranchGlCode(Map<String, Object> param) {
        // The map is passed through, with keys branchList, runDate and glCodeList.
        return selectList("selectByBranchGlCode", param);
    }

    /**
     * 机构列表(fmBranchList)在记账日期(postDate)记入科目列表(acSubjectList)的分录
     */
    public List<BsGlPost> selectAcctStopCheck(Map<String, Object> param) {
        // The map is passed through, with keys fmBranchList, postDate and acSubjectList.
        return selectList("selectAcctStopCheck", param);
    }

    /**
     * 删除会计日期(记账日期)所列来源系统该数据标志的分录
     */
    public int deleteByDate(Date runDate, String dataFlag, List<String> systemList) {
        // dataFlag further limits the delete, along with runDate and systemList.
        Map<String, Object> param = new HashMap<>();
        param.put("runDate", runDate);
        param.put("dataFlag", dataFlag);
        param.put("systemList", systemList);
        return delete("deleteByDate", param);
    }
}

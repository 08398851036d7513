/*
 * For each day in a range, reads the accounts of the given branches from either the live or the
 * history account table and flags the non-overdraft accounts whose balance runs against their
 * subject's balance direction. amongDay reads the ODCHECK rule and the subject map once and then
 * calls checkOneDay for each date. checkOneDay writes one detail row per flagged account and one
 * check row per branch that has at least one flagged account that day. The constant ODCHECK is
 * also used by CreateOldAcctCheck to clear earlier results before a rerun.
 */
package com.dalnovex.accounting.check;

import com.dalnovex.accounting.dbmodel.GlAcct;
import com.dalnovex.accounting.dbmodel.GlCheckAcct;
import com.dalnovex.accounting.dbmodel.GlCheckAcctRule;
import com.dalnovex.accounting.dbmodel.GlCheckRelatedDetail;
import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.dbmodel.GlSubject;
import com.dalnovex.accounting.engine.dao.impl.GlAcctDao;
import com.dalnovex.accounting.engine.dao.impl.GlAcctHistDao;
import com.dalnovex.accounting.engine.dao.impl.GlCheckAcctDao;
import com.dalnovex.accounting.engine.dao.impl.GlCheckAcctRuleDao;
import com.dalnovex.accounting.engine.dao.impl.GlCheckRelatedDetailDao;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 账户透支检查(规则ODCHECK)：机构的账户余额方向与科目余额方向相反(借方科目余额为负、贷方科目余额为正)且账户不允许透支的，
 * 登记账户明细(gl_check_related_detail)，每个机构登记一条核对(gl_check_acct)；历史时取核对日的账户历史
 */
@Service
public class AcctOverdraftCheck {

    static final String ODCHECK = "ODCHECK";
    private static final String BALANCE_WAY_D = "D";
    private static final String BALANCE_WAY_C = "C";

    @Resource
    private GlCheckAcctRuleDao glCheckAcctRuleDao;
    @Resource
    private GlCheckAcctDao glCheckAcctDao;
    @Resource
    private GlCheckRelatedDetailDao glCheckRelatedDetailDao;
    @Resource
    private GlAcctDao glAcctDao;
    @Resource
    private GlAcctHistDao glAcctHistDao;
    @Resource
    private GlStor glStor;

    /**
     * 逐日检查[startDate, endDate]内给定机构的账户，endDate为空时只检查startDate
     *
     * @param isHist     是否取账户历史(备份日期为核对日)
     * @param branchList 机构
     */
    public void amongDay(Date startDate, Date endDate, boolean isHist, List<GlFmBranch> branchList) {
        Map<String, Object> checkMap = new HashMap<>();
        checkMap.put("checkNo", ODCHECK);
        GlCheckAcctRule rule = glCheckAcctRuleDao.selectOne("selectOne", checkMap);
        // When BusiUtil.isNull reports the rule or the branch list, nothing is read or written.
        if (BusiUtil.isNull(rule) || BusiUtil.isNull(branchList)) {
            return;
        }
        // Subjects come from GlStor's cached map rather than a fresh query, so every day in the
        // range judges against the same subject data.
        Map<String, GlSubject> subjectMap = glStor.getAcSubjectMap();
        // The loop below runs days + 1 times, so when diffDays returns 2 the start date and the
        // two following dates are checked; a null endDate gives 0 and only startDate is checked.
        long days = endDate == null ? 0 : DateUtils.diffDays(endDate, startDate);
        Date currentDate = startDate;
        for (int i = 0; i <= days; i++) {
            Map<String, Object> param = new HashMap<>();
            param.put("branchList", branchList);
            param.put("backupDate", currentDate);
            // The history query uses backupDate to pick that day's snapshot; the live query
            // receives the same parameter map.
            List<? extends GlAcct> accts = isHist ? glAcctHistDao.selectByBranchList(param)
                    : glAcctDao.<GlAcct>selectList("selectByBranchList", param);
            checkOneDay(rule, accts, subjectMap, currentDate);
            currentDate = DateUtils.addDays(currentDate, 1);
        }
    }

    private void checkOneDay(GlCheckAcctRule rule, List<? extends GlAcct> accts, Map<String, GlSubject> subjectMap, Date checkDate) {
        Set<String> checkedBranches = new HashSet<>();
        for (GlAcct acct : accts) {
            GlSubject subject = subjectMap.get(acct.getGlCode());
            // A null balance is treated as zero, and zero is never an overdraft.
            BigDecimal balance = BusiUtil.nvl(acct.getActualBal(), BigDecimal.ZERO);
            // Accounts whose subject code is missing from the subject map, or whose overdraft flag
            // is Y, are skipped.
            if (subject == null || BusiUtil.isEqualY(acct.getIsOverdraft())) {
                continue;
            }
            // A debit-balance subject is overdrawn when its balance is below zero (for example
            // -100), and a credit-balance subject when its balance is above zero (for example 50);
            // any other balance direction is never flagged.
            boolean overdraft = BusiUtil.isEquals(subject.getBalanceWay(), BALANCE_WAY_D) && balance.signum() < 0
                    || BusiUtil.isEquals(subject.getBalanceWay(), BALANCE_WAY_C) && balance.signum() > 0;
            if (!overdraft) {
                continue;
            }
            GlCheckRelatedDetail detail = new GlCheckRelatedDetail();
            // Each detail row takes a new value from the check sequence.
            detail.setSeqNo(String.valueOf(GlSequences.getCheckAcctSeq()));
            detail.setCheckNo(rule.getCheckNo());
            detail.setBranch(acct.getBranch());
            detail.setCcy(acct.getCcy());
            detail.setGlCode(acct.getGlCode());
            detail.setGlAcctNo(acct.getGlAcctNo());
            detail.setActualBal(balance);
            detail.setBalanceWay(subject.getBalanceWay());
            detail.setTranDate(checkDate);
            glCheckRelatedDetailDao.insert(detail);
            // The set is new for each day, so a branch gets at most one check row per date,
            // written with its first flagged account.
            if (checkedBranches.add(acct.getBranch())) {
                GlCheckAcct glCheckAcct = new GlCheckAcct();
                glCheckAcct.setBranch(acct.getBranch());
                glCheckAcct.setCheckNo(rule.getCheckNo());
                glCheckAcct.setTranDate(checkDate);
                glCheckAcct.setCheckKind(rule.getCheckKind());
                glCheckAcctDao.insert(glCheckAcct);
            }
        }
    }
}

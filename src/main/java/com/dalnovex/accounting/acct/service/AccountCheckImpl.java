/*
 * Runs the trial-balance check in two steps that share state through the StepContext.
 * beforeSegment looks up the ACCHECK rule and works out the check date, and dealAccountCheck reads
 * both back for each batch of branches. For every branch, earlier results for that date are
 * deleted, per-currency balance sums are read, and each non-zero sum is written as a difference
 * detail. The branch gets a check record only when at least one currency is out of balance, so a
 * balanced branch ends with no rows for the date.
 */
package com.dalnovex.accounting.acct.service;

import com.dalnovex.accounting.acct.api.AccountCheck;
import com.dalnovex.accounting.dbmodel.GlAcct;
import com.dalnovex.accounting.dbmodel.GlCheckAcct;
import com.dalnovex.accounting.dbmodel.GlCheckAcctRule;
import com.dalnovex.accounting.dbmodel.GlCheckRelatedDetail;
import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.engine.dao.impl.GlAcctDao;
import com.dalnovex.accounting.engine.dao.impl.GlCheckAcctDao;
import com.dalnovex.accounting.engine.dao.impl.GlCheckAcctRuleDao;
import com.dalnovex.accounting.engine.dao.impl.GlCheckRelatedDetailDao;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.comet.batch.model.StepContext;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 账务核对(规则ACCHECK)：核对日为下一运行日的前一日；机构某币种账户余额合计不为零的，登记差额明细(gl_check_related_detail)
 * 与机构的核对(gl_check_acct)；未配置规则时不核对
 */
@Service
public class AccountCheckImpl implements AccountCheck {

    /**
     * Check number of the rule row fetched in beforeSegment; records written later take the check
     * number from that rule.
     */
    private static final String ACCHECK = "ACCHECK";
    /**
     * Context keys that link beforeSegment to dealAccountCheck; setParam and getParam must use the
     * same names.
     */
    private static final String RULE = "accountCheckRule";
    private static final String CHECK_DATE = "accountCheckDate";

    @Resource
    private GlStor glStor;
    @Resource
    private GlCheckAcctRuleDao glCheckAcctRuleDao;
    @Resource
    private GlCheckAcctDao glCheckAcctDao;
    @Resource
    private GlCheckRelatedDetailDao glCheckRelatedDetailDao;
    @Resource
    private GlAcctDao glAcctDao;

    @Override
    public void beforeSegment(StepContext stepContext) {
        Map<String, Object> checkMap = new HashMap<>();
        checkMap.put("checkNo", ACCHECK);
        // The rule is stored even when it is null, so dealAccountCheck can tell that no rule is
        // configured.
        GlCheckAcctRule rule = glCheckAcctRuleDao.selectOne("selectOne", checkMap);
        stepContext.setParam(RULE, rule);
        // The date is worked out once per segment, so every batch in the segment checks and
        // deletes against the same date.
        stepContext.setParam(CHECK_DATE, DateUtils.getLastDay(glStor.getGlSystem().getNextRunDate()));
    }

    @Override
    public void dealAccountCheck(StepContext stepContext, List<GlFmBranch> fmBranchList) {
        GlCheckAcctRule rule = stepContext.getParam(RULE);
        Date checkDate = stepContext.getParam(CHECK_DATE);
        // With no rule, the batch returns before the delete step, so results already stored for
        // these branches stay as they were.
        if (rule == null) {
            return;
        }
        for (GlFmBranch fmBranch : fmBranchList) {
            GlCheckAcct glCheckAcct = new GlCheckAcct();
            glCheckAcct.setBranch(fmBranch.getBranch());
            glCheckAcct.setCheckNo(rule.getCheckNo());
            glCheckAcct.setTranDate(checkDate);
            GlCheckRelatedDetail old = new GlCheckRelatedDetail();
            old.setBranch(fmBranch.getBranch());
            old.setCheckNo(rule.getCheckNo());
            old.setTranDate(checkDate);
            // Deleting the branch record and its details for this check number and date first lets
            // a rerun replace earlier results rather than add to them.
            glCheckAcctDao.delete(glCheckAcct);
            glCheckRelatedDetailDao.delete(old);
            // Each row returned carries a currency in ccy and that currency's summed balance in
            // actualBal, which is how the loop below reads it.
            List<GlAcct> ccyBalances = glAcctDao.selectList("sumBalByBranch", fmBranch.getBranch());
            boolean unbalanced = false;
            for (GlAcct ccyBalance : ccyBalances) {
                // A null or zero sum means the currency balances; compareTo treats 0 and 0.00 as
                // equal, which equals would not.
                if (ccyBalance.getActualBal() == null || ccyBalance.getActualBal().compareTo(BigDecimal.ZERO) == 0) {
                    continue;
                }
                GlCheckRelatedDetail detail = new GlCheckRelatedDetail();
                // Each detail row takes its own number from the check sequence.
                detail.setSeqNo(String.valueOf(GlSequences.getCheckAcctSeq()));
                detail.setCheckNo(rule.getCheckNo());
                detail.setBranch(fmBranch.getBranch());
                detail.setCcy(ccyBalance.getCcy());
                detail.setActualBal(ccyBalance.getActualBal());
                detail.setTranDate(checkDate);
                glCheckRelatedDetailDao.insert(detail);
                unbalanced = true;
            }
            // Example: sums of CNY 0 and USD 15.20 give one USD detail and one branch record that
            // carries the rule's check kind.
            if (unbalanced) {
                glCheckAcct.setCheckKind(rule.getCheckKind());
                glCheckAcctDao.insert(glCheckAcct);
            }
        }
    }
}

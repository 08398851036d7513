/*
 * Posts a branch's multi-layer posting groups, selected for tranDate, into mul_gl_acct. Each
 * group's debit and credit turnover is added to the account with matching elements, and an account
 * with a fresh internal key is opened when none matches. After the loop, one update with the same
 * branch and date parameters marks the groups posted, so the select and the update must cover the
 * same rows.
 */
package com.dalnovex.accounting.stateTrans.service;

import com.dalnovex.accounting.dbmodel.MulGlAcct;
import com.dalnovex.accounting.dbmodel.MulGlPostGroup;
import com.dalnovex.accounting.engine.dao.impl.MulGlAcctDao;
import com.dalnovex.accounting.engine.dao.impl.MulGlPostGroupDao;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.stateTrans.api.CoaUpMulService;
import com.dalnovex.accounting.util.BusiUtil;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 多层账分录汇总记入多层账账户：余额加借减贷，借方余额加借方发生额，贷方余额加贷方发生额；账户不存在时开立。
 * 记入后分录汇总置为已入账(P)，重跑不重复记账。
 */
@Service
public class CoaUpMulServiceImpl implements CoaUpMulService {

    private static final Logger log = LoggerFactory.getLogger(CoaUpMulServiceImpl.class);

    @Resource
    private MulGlPostGroupDao mulGlPostGroupDao;
    @Resource
    private MulGlAcctDao mulGlAcctDao;

    @Override
    public void upMulAcct(String branch, String periodNo, Date tranDate) {
        // One map feeds both selectOpenForAcct and updateStatusPosted, so both use the same branch
        // and date.
        Map<String, Object> param = new HashMap<>(2);
        param.put("branch", branch);
        param.put("tranDate", tranDate);
        List<MulGlPostGroup> groups = mulGlPostGroupDao.selectList("selectOpenForAcct", param);
        log.info("upMulAcct branch {} period {} tranDate {}: {} groups", branch, periodNo, tranDate, groups.size());
        for (MulGlPostGroup group : groups) {
            // A null turnover counts as zero.
            BigDecimal dr = BusiUtil.nvl(group.getDrTranAmt(), BigDecimal.ZERO);
            BigDecimal cr = BusiUtil.nvl(group.getCrTranAmt(), BigDecimal.ZERO);
            MulGlAcct acct = mulGlAcctDao.selectOne("selectByElements", group);
            if (acct == null) {
                acct = new MulGlAcct();
                // A new account starts from this group alone. Example: debit 100 and credit 40
                // give balance 60, a debit side of 100 and a credit side of 40.
                acct.setInternalKey(GlSequences.getMulGlAcctInternalKey());
                acct.setBusinessUnit(group.getBusinessUnit());
                acct.setBranch(group.getBranch());
                acct.setCcy(group.getCcy());
                acct.setGlCode(group.getGlCode());
                acct.setSeqNo(group.getSeqNo());
                acct.setCompany(group.getCompany());
                acct.setGroupClient(group.getGroupClient());
                acct.setProfitCenter(group.getProfitCenter());
                acct.setActualBal(dr.subtract(cr));
                acct.setDrActualBal(dr);
                acct.setCrActualBal(cr);
                mulGlAcctDao.insert(acct);
            } else {
                // Here the debit and credit sides accumulate turnover instead of being split from
                // the balance. Example: balance 60, debit 100 and credit 40, plus a group with
                // debit 0 and credit 80, give balance -20, debit 100 and credit 120.
                acct.setActualBal(BusiUtil.nvl(acct.getActualBal(), BigDecimal.ZERO).add(dr).subtract(cr));
                acct.setDrActualBal(BusiUtil.nvl(acct.getDrActualBal(), BigDecimal.ZERO).add(dr));
                acct.setCrActualBal(BusiUtil.nvl(acct.getCrActualBal(), BigDecimal.ZERO).add(cr));
                mulGlAcctDao.update(acct);
            }
        }
        // Skipped when no group was read.
        if (BusiUtil.isNotNull(groups)) {
            mulGlPostGroupDao.update("updateStatusPosted", param);
        }
    }
}

/*
 * Posts a branch's roll-up rows selected for tranDate into mul_gl_acct_sum one row at a time, then
 * marks them posted with one status update. Each row finds its summary account by elements or
 * opens one with a new internal key, and the subject's balance way decides how the new balance
 * splits into debit and credit sides. A missing subject stops the run with ENGINE0010 before the
 * status update, so this call marks no row of the branch as posted.
 */
package com.dalnovex.accounting.stateTrans.service;

import com.dalnovex.accounting.dbmodel.GlSubject;
import com.dalnovex.accounting.dbmodel.MulGlAcctSum;
import com.dalnovex.accounting.dbmodel.MulGlPostGroupSum;
import com.dalnovex.accounting.engine.dao.impl.MulGlAcctSumDao;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.stateTrans.api.CoaSumUpMulService;
import com.dalnovex.accounting.stateTrans.repository.CoaSumPostGroupRepo;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.Exceptions;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 多层账归集汇总记入多层账汇总账户：余额加汇总金额(借减贷)，再按科目余额方向分为借方、贷方余额(D记借方，C记贷方，
 * 其他按余额正负)；账户不存在时开立。记入后归集汇总置为已入账(P)。
 */
@Service
public class CoaSumUpMulServiceImpl implements CoaSumUpMulService {

    private static final Logger log = LoggerFactory.getLogger(CoaSumUpMulServiceImpl.class);

    @Resource
    private CoaSumPostGroupRepo coaSumPostGroupRepo;
    @Resource
    private MulGlAcctSumDao mulGlAcctSumDao;

    @Override
    public void upMulSumAcct(String branch, String periodNo, Date tranDate, Map<String, GlSubject> acSubjectMap) {
        List<MulGlPostGroupSum> sums = coaSumPostGroupRepo.selectOpenForAcctSum(tranDate, branch);
        log.info("upMulSumAcct branch {} period {} tranDate {}: {} sums", branch, periodNo, tranDate, sums.size());
        for (MulGlPostGroupSum sum : sums) {
            GlSubject glSubject = acSubjectMap.get(sum.getGlCode());
            if (glSubject == null) {
                throw Exceptions.createException("ENGINE0010", sum.getGlCode());
            }
            // The sum row itself is the lookup parameter, so the account match uses its element
            // fields.
            MulGlAcctSum acct = mulGlAcctSumDao.selectOne("selectByElements", sum);
            boolean open = acct == null;
            if (open) {
                acct = new MulGlAcctSum();
                acct.setInternalKey(GlSequences.getMulGlAcctSumInternalKey());
                acct.setBusinessUnit(sum.getBusinessUnit());
                acct.setBranch(sum.getBranch());
                acct.setCcy(sum.getCcy());
                acct.setGlCode(sum.getGlCode());
                acct.setSeqNo(sum.getSeqNo());
                acct.setCompany(sum.getCompany());
                acct.setGroupClient(sum.getGroupClient());
                acct.setProfitCenter(sum.getProfitCenter());
            }
            // A null balance or a null amount counts as zero.
            BigDecimal actualBal = BusiUtil.nvl(acct.getActualBal(), BigDecimal.ZERO).add(BusiUtil.nvl(sum.getAmount(), BigDecimal.ZERO));
            acct.setActualBal(actualBal);
            // D always books to debit and C always to credit; any other way goes by sign, with
            // zero on the debit side. Example: a blank way with balance -50 gives debit 0 and
            // credit 50, while way D with -50 gives debit -50 and credit 0.
            boolean debit = BusiUtil.isEquals(glSubject.getBalanceWay(), "D")
                    || !BusiUtil.isEquals(glSubject.getBalanceWay(), "C") && actualBal.signum() >= 0;
            acct.setDrActualBal(debit ? actualBal : BigDecimal.ZERO);
            acct.setCrActualBal(debit ? BigDecimal.ZERO : actualBal.negate());
            if (open) {
                mulGlAcctSumDao.insert(acct);
            } else {
                mulGlAcctSumDao.update(acct);
            }
        }
        // Runs once after the loop and only when rows were read; it updates by date and branch,
        // not by the ids of the rows read.
        if (BusiUtil.isNotNull(sums)) {
            coaSumPostGroupRepo.updateStatusPosted(tranDate, branch);
        }
    }
}

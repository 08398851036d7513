/*
 * Reconciles one group of the total check at account level. It loads the ledger post balances for
 * the group into a map keyed by account and amount type. It then walks the source-system account
 * balances, removing each matched post balance. Post balances left over have no source row and are
 * checked against zero. Only unequal pairs become GlLedgerTotalCheck rows, and all of them are
 * inserted in one batch.
 */
package com.dalnovex.accounting.ledger.service;

import com.dalnovex.accounting.dbmodel.GlLedgerAcctBal;
import com.dalnovex.accounting.dbmodel.GlLedgerPostBal;
import com.dalnovex.accounting.dbmodel.GlLedgerTotalCheck;
import com.dalnovex.accounting.dbmodel.GlTotalCheck;
import com.dalnovex.accounting.engine.dao.impl.GlLedgerAcctBalDao;
import com.dalnovex.accounting.engine.dao.impl.GlLedgerPostBalDao;
import com.dalnovex.accounting.engine.dao.impl.GlLedgerTotalCheckDao;
import com.dalnovex.accounting.util.BusiUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 总账对平：总分核对结果(gl_total_check)的一组(来源系统、机构、币种、产品、产品类型、科目)逐户核对，
 * 来源系统的分户余额(gl_ledger_acct_bal)与总账分户账科目余额(gl_ledger_post_bal)按账户与金额类型比对，
 * 不等的账户登记分户核对结果(gl_ledger_total_check，比对标志N，差额为总账减分户)
 */
@Service
public class GenGlLedgerTotalCheckServiceImpl {

    @Resource
    private GlLedgerAcctBalDao glLedgerAcctBalDao;
    @Resource
    private GlLedgerPostBalDao glLedgerPostBalDao;
    @Resource
    private GlLedgerTotalCheckDao glLedgerTotalCheckDao;

    /**
     * @param op        总分核对结果的一组
     * @param taskRunId 本次核对的任务号，登记在结果上
     * @param checkDate 对平日期
     */
    public void ledgerCheck(GlTotalCheck op, String taskRunId, Date checkDate) {
        // A blank systemId on the group falls back to its send system, and both queries and every
        // result row use this value.
        String systemId = BusiUtil.isNull(op.getSystemId()) ? op.getSendSystem() : op.getSystemId();
        GlLedgerPostBal postExample = new GlLedgerPostBal();
        postExample.setSystemId(systemId);
        postExample.setBranch(op.getBranch());
        postExample.setCcy(op.getCcy());
        postExample.setBusiProd(op.getBusiProd());
        postExample.setProdType(op.getProdType());
        postExample.setGlCode(op.getGlCode());
        // LinkedHashMap keeps query order, so leftover post balances are reported in the order
        // they were read.
        Map<String, GlLedgerPostBal> postBals = new LinkedHashMap<>();
        for (GlLedgerPostBal postBal : glLedgerPostBalDao.selectList(postExample)) {
            // The key joins the account internal key and amount type with "|". Two rows with the
            // same key keep only the later one, and a null part is written as "null".
            postBals.put(postBal.getAcctInternalKey() + "|" + postBal.getAmtType(), postBal);
        }
        GlLedgerAcctBal acctExample = new GlLedgerAcctBal();
        acctExample.setSystemId(systemId);
        acctExample.setBranch(op.getBranch());
        acctExample.setCcy(op.getCcy());
        acctExample.setBusiProd(op.getBusiProd());
        acctExample.setProdType(op.getProdType());
        acctExample.setGlCode(op.getGlCode());
        List<GlLedgerTotalCheck> checks = new ArrayList<>();
        for (GlLedgerAcctBal acctBal : glLedgerAcctBalDao.selectList(acctExample)) {
            // The match is removed so that, after this loop, the map holds only post balances that
            // no source row matched. An unmatched source row gets a null ledger balance, which is
            // treated as zero.
            GlLedgerPostBal postBal = postBals.remove(acctBal.getAcctInternalKey() + "|" + acctBal.getAmtType());
            // Ledger post balance comes first as the ledger side, and the source balance comes
            // second as the account side.
            GlLedgerTotalCheck check = check(op, systemId, taskRunId, checkDate,
                    postBal == null ? null : postBal.getBalance(), acctBal.getBalance());
            if (check != null) {
                check.setAcctInternalKey(acctBal.getAcctInternalKey());
                check.setAmtType(acctBal.getAmtType());
                check.setAccountingStatus(acctBal.getAccountingStatus());
                check.setBaseAcctNo(acctBal.getBaseAcctNo());
                checks.add(check);
            }
        }
        // 总账有余额、来源系统未报送的账户
        for (GlLedgerPostBal postBal : postBals.values()) {
            GlLedgerTotalCheck check = check(op, systemId, taskRunId, checkDate, postBal.getBalance(), null);
            if (check != null) {
                check.setAcctInternalKey(postBal.getAcctInternalKey());
                check.setAmtType(postBal.getAmtType());
                check.setAccountingStatus(postBal.getAccountingStatus());
                check.setBaseAcctNo(postBal.getBaseAcctNo());
                checks.add(check);
            }
        }
        glLedgerTotalCheckDao.insertAddBatch(checks);
    }

    /**
     * 余额不等时的核对结果，相等时为null
     */
    private static GlLedgerTotalCheck check(GlTotalCheck op, String systemId, String taskRunId, Date checkDate,
                                            BigDecimal glBalance, BigDecimal acctBalance) {
        // Null on either side counts as zero, so a missing row is reconciled as a zero balance.
        BigDecimal gl = glBalance == null ? BigDecimal.ZERO : glBalance;
        BigDecimal acct = acctBalance == null ? BigDecimal.ZERO : acctBalance;
        // compareTo ignores scale, so 100.0 and 100.00 count as equal and produce no row.
        if (gl.compareTo(acct) == 0) {
            return null;
        }
        GlLedgerTotalCheck check = new GlLedgerTotalCheck();
        check.setSystemId(systemId);
        check.setBranch(op.getBranch());
        check.setCcy(op.getCcy());
        check.setBusiProd(op.getBusiProd());
        check.setGlCode(op.getGlCode());
        check.setCheckDate(checkDate);
        check.setTaskRunId(taskRunId);
        check.setEqualFlag("N");
        check.setGlBalance(gl);
        check.setAcctBalance(acct);
        // The difference is ledger minus account: 500 against 480 gives 20, and a missing ledger
        // row against an account balance of 30 gives -30.
        check.setDiffAmount(gl.subtract(acct));
        return check;
    }
}

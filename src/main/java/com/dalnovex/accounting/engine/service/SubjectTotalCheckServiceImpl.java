/*
 * Reconciles one branch's GL account balances against the balances reported by source systems, per
 * currency and subject, for one date. It first deletes earlier results for that branch and date,
 * so a rerun replaces them. It sums the source balances, then adds GL balances for subjects that
 * have a source system set or that already appear on the source side. It then inserts one check
 * row per currency-subject pair, holding the difference and an equality flag.
 */
package com.dalnovex.accounting.engine.service;

import com.dalnovex.accounting.dbmodel.BsSubjectBalanceSource;
import com.dalnovex.accounting.dbmodel.GlAcct;
import com.dalnovex.accounting.dbmodel.GlSubject;
import com.dalnovex.accounting.dbmodel.GlSubjectTotalCheck;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.api.SubjectTotalCheckService;
import com.dalnovex.accounting.engine.dao.impl.BsSubjectBalanceSourceDao;
import com.dalnovex.accounting.engine.dao.impl.GlAcctDao;
import com.dalnovex.accounting.engine.dao.impl.GlSubjectTotalCheckDao;
import com.dalnovex.accounting.manager.GlStor;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 科目余额校验：比对的是机构、币种、科目上的余额合计。总账一方只计由来源系统维护(科目的来源系统非空)的科目，
 * 及来源系统报送了余额的科目；比对相等为Y，否则为N，差额为总账减来源系统
 */
@Service
public class SubjectTotalCheckServiceImpl implements SubjectTotalCheckService {

    @Resource
    private GlAcctDao glAcctDao;
    @Resource
    private BsSubjectBalanceSourceDao bsSubjectBalanceSourceDao;
    @Resource
    private GlSubjectTotalCheckDao glSubjectTotalCheckDao;
    @Resource
    private GlStor glStor;

    @Override
    public void subjectTotalCheck(String branch, GlSystem glSystem) {
        // A null glSystem falls back to the shared system record. The same date drives the
        // deletion, the source query and every check row.
        Date checkDate = (glSystem == null ? glStor.getGlSystem() : glSystem).getRunDate();
        GlSubjectTotalCheck old = new GlSubjectTotalCheck();
        old.setBranch(branch);
        old.setCheckDate(checkDate);
        glSubjectTotalCheckDao.delete(old);

        // A TreeMap keyed "ccy|glCode", e.g. "CNY|1001", so the inserted rows come out sorted by
        // that string.
        Map<String, GlSubjectTotalCheck> checks = new TreeMap<>();
        BsSubjectBalanceSource sourceExample = new BsSubjectBalanceSource();
        sourceExample.setBranch(branch);
        sourceExample.setTranDate(checkDate);
        for (BsSubjectBalanceSource source : bsSubjectBalanceSourceDao.selectList(sourceExample)) {
            // The first source row for a key fixes the check's systemId. Later rows for the same
            // key, even from another system, only add to its balance.
            GlSubjectTotalCheck check = checks.computeIfAbsent(source.getCcy() + "|" + source.getGlCode(),
                    key -> newCheck(checkDate, branch, source.getCcy(), source.getGlCode(), source.getSystemId()));
            // A null ledger balance counts as zero.
            check.setSourceBalance(check.getSourceBalance().add(nvl(source.getLedgerBal())));
        }
        Map<String, GlSubject> subjects = glStor.getAcSubjectMap();
        GlAcct acctExample = new GlAcct();
        acctExample.setBranch(branch);
        for (GlAcct acct : glAcctDao.selectList(acctExample)) {
            GlSubject subject = subjects.get(acct.getGlCode());
            String key = acct.getCcy() + "|" + acct.getGlCode();
            // An account is skipped only when its key has no source row and its subject is unknown
            // or has no source system. Example: a subject without a source system is still counted
            // when a source reported CNY|2001 for it.
            if (!checks.containsKey(key) && (subject == null || subject.getSystemId() == null)) {
                continue;
            }
            // A new key is created here only after the test above passed with no source row. So
            // subject is non-null with a systemId, and the lambda cannot hit null.
            GlSubjectTotalCheck check = checks.computeIfAbsent(key,
                    k -> newCheck(checkDate, branch, acct.getCcy(), acct.getGlCode(), subject.getSystemId()));
            check.setGlBalance(check.getGlBalance().add(nvl(acct.getActualBal())));
        }
        List<GlSubjectTotalCheck> results = new ArrayList<>(checks.values());
        for (GlSubjectTotalCheck check : results) {
            // The difference is GL minus source, e.g. GL 1000 and source 950 give 50 and flag N.
            // signum is used instead of equals, so 1.0 against 1.00 still counts as equal.
            check.setDiffAmount(check.getGlBalance().subtract(check.getSourceBalance()));
            check.setEqualFlag(check.getDiffAmount().signum() == 0 ? "Y" : "N");
        }
        glSubjectTotalCheckDao.insertAddBatch(results);
    }

    private static GlSubjectTotalCheck newCheck(Date checkDate, String branch, String ccy, String glCode, String systemId) {
        GlSubjectTotalCheck check = new GlSubjectTotalCheck();
        check.setCheckDate(checkDate);
        check.setSystemId(systemId);
        check.setBranch(branch);
        check.setCcy(ccy);
        check.setGlCode(glCode);
        check.setGlBalance(BigDecimal.ZERO);
        check.setSourceBalance(BigDecimal.ZERO);
        return check;
    }

    private static BigDecimal nvl(BigDecimal amount) {
        return amount == null ? BigDecimal.ZERO : amount;
    }
}

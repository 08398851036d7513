/*
 * Reconciles the ledger against product balances for each source system whose total-score check
 * flag is "LEDGER". For the previous accounting day it clears that system's earlier results and
 * sums product balances and ledger post balances with the same parameter map. It pairs the two
 * sums by a six-part key and writes one GlTotalCheck row for every group, equal or not, in a
 * single batch insert. Each group only on the product side gets a row against a zero ledger
 * balance.
 */
package com.dalnovex.accounting.ledger.service;

import com.dalnovex.accounting.business.entry.AcMappingParamInitComponent;
import com.dalnovex.accounting.dbmodel.GlLedgerPostBal;
import com.dalnovex.accounting.dbmodel.GlProdBal;
import com.dalnovex.accounting.dbmodel.GlSourceSystemDef;
import com.dalnovex.accounting.dbmodel.GlTotalCheck;
import com.dalnovex.accounting.engine.dao.impl.GlLedgerPostBalDao;
import com.dalnovex.accounting.engine.dao.impl.GlProdBalDao;
import com.dalnovex.accounting.engine.dao.impl.GlTotalCheckDao;
import com.dalnovex.accounting.ledger.api.LedgerBalCheck;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.sequences.GlSequences;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 总账余额校验：总分核对标志为LEDGER的来源系统，其分户账科目余额(gl_ledger_post_bal)按系统、机构、币种、业务产品、
 * 产品类型、科目、法人汇总，与产品余额(gl_prod_bal)逐组核对，结果按上一会计日登记总分核对结果(gl_total_check)
 */
@Service
public class LedgerBalCheckImpl implements LedgerBalCheck {

    private static final Logger log = LoggerFactory.getLogger(LedgerBalCheckImpl.class);

    private static final String LEDGER = "LEDGER";

    @Resource
    private GlStor glStor;
    @Resource
    private AcMappingParamInitComponent acMappingParamInitComponent;
    @Resource
    private GlLedgerPostBalDao glLedgerPostBalDao;
    @Resource
    private GlProdBalDao glProdBalDao;
    @Resource
    private GlTotalCheckDao glTotalCheckDao;

    @Override
    public void checkLedgerBalAndProdBal() {
        // The last run date is used, so the check covers the previous accounting day; the same
        // date goes into the query map and onto each result row.
        Date checkDate = glStor.getGlSystem().getLastRunDate();
        for (GlSourceSystemDef def : acMappingParamInitComponent.getGlSourceSystemDefMapping().values()) {
            // Systems whose flag is anything other than "LEDGER", including null, are skipped
            // entirely.
            if (!LEDGER.equals(def.getTotalScoreCheckFlag())) {
                continue;
            }
            Map<String, Object> map = new HashMap<>();
            map.put("runDate", checkDate);
            map.put("sendSystem", def.getSystemId());
            // 重跑时先清除本系统当日的核对结果
            glTotalCheckDao.delete("delete", map);
            Map<String, GlProdBal> prodBals = new LinkedHashMap<>();
            // The same map, holding runDate and sendSystem, drives the delete and both
            // "sumForLedgerCheck" queries, so all three work on the same system and date.
            for (GlProdBal prodBal : glProdBalDao.<GlProdBal>selectList("sumForLedgerCheck", map)) {
                // The key is branch, currency, business product, product type, subject code and
                // company. Nulls become "null" inside the key, so two null fields still match each
                // other.
                prodBals.put(key(prodBal.getBranch(), prodBal.getCcy(), prodBal.getBusiProd(), prodBal.getProdType(),
                        prodBal.getGlCode(), prodBal.getCompany()), prodBal);
            }
            List<GlTotalCheck> checks = new ArrayList<>();
            for (GlLedgerPostBal ledgerBal : glLedgerPostBalDao.<GlLedgerPostBal>selectList("sumForLedgerCheck", map)) {
                // The match is removed so that the map is left with only product groups that have
                // no ledger sum.
                GlProdBal prodBal = prodBals.remove(key(ledgerBal.getBranch(), ledgerBal.getCcy(), ledgerBal.getBusiProd(),
                        ledgerBal.getProdType(), ledgerBal.getGlCode(), ledgerBal.getCompany()));
                // The product balance is passed as the ledger-side balance and the ledger post sum
                // as the account side, so a missing product group compares as zero.
                GlTotalCheck check = check(def.getSystemId(), checkDate, prodBal == null ? null : prodBal.getActualBal(), ledgerBal.getBalance());
                check.setBranch(ledgerBal.getBranch());
                check.setCcy(ledgerBal.getCcy());
                check.setBusiProd(ledgerBal.getBusiProd());
                check.setProdType(ledgerBal.getProdType());
                check.setGlCode(ledgerBal.getGlCode());
                check.setCompany(ledgerBal.getCompany());
                checks.add(check);
            }
            // 只有产品余额、没有分户账余额的组
            for (GlProdBal prodBal : prodBals.values()) {
                GlTotalCheck check = check(def.getSystemId(), checkDate, prodBal.getActualBal(), null);
                check.setBranch(prodBal.getBranch());
                check.setCcy(prodBal.getCcy());
                check.setBusiProd(prodBal.getBusiProd());
                check.setProdType(prodBal.getProdType());
                check.setGlCode(prodBal.getGlCode());
                check.setCompany(prodBal.getCompany());
                checks.add(check);
            }
            // Equal groups are also written, with flag "0", so the result table holds one row per
            // group on either side.
            glTotalCheckDao.insertAddBatch(checks);
            log.info("来源系统{}总账余额核对{}组", def.getSystemId(), checks.size());
        }
    }

    /**
     * Fields are joined with "|" in a fixed order, and both sides must build the key in this same
     * order to match.
     */
    private static String key(String branch, String ccy, String busiProd, String prodType, String glCode, String company) {
        return branch + "|" + ccy + "|" + busiProd + "|" + prodType + "|" + glCode + "|" + company;
    }

    /**
     * 按绝对值比较：0相等，1总账(产品余额)大，2分户账大；不等时差额为总账减分户账
     */
    private static GlTotalCheck check(String systemId, Date checkDate, BigDecimal glBalance, BigDecimal acctBalance) {
        // A null side counts as zero before any comparison.
        BigDecimal gl = glBalance == null ? BigDecimal.ZERO : glBalance;
        BigDecimal acct = acctBalance == null ? BigDecimal.ZERO : acctBalance;
        // Only magnitudes are compared. Product -500 against ledger 500 gives flag "0" and a zero
        // difference. Product 300 against ledger -200 gives flag "1" and a difference of 500.
        int compare = gl.abs().compareTo(acct.abs());
        GlTotalCheck check = new GlTotalCheck();
        // Each row takes a new value from the total-check sequence as its index id.
        check.setGlIndexId(GlSequences.getGlTotalCheckSeq());
        check.setSystemId(systemId);
        check.setSendSystem(systemId);
        check.setRunDate(checkDate);
        check.setGlBalance(gl);
        check.setAcctBalance(acct);
        check.setEqualFlag(compare == 0 ? "0" : compare > 0 ? "1" : "2");
        // When the magnitudes differ, the signed difference is used, so it can exceed either
        // balance when the signs differ.
        check.setDiffAmount(compare == 0 ? BigDecimal.ZERO : gl.subtract(acct));
        return check;
    }
}

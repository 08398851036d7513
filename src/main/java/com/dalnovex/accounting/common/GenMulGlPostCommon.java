/*
 * Produces multi-layer ledger entries in a business unit's base currency. calcMulGlPostList
 * converts grouped entries whose currency matches a unit's source currency, using mid rates to CNY
 * cached for the call. It nets the converted amounts per unit and branch, and adds a
 * conversion-difference row for each non-zero remainder. calcMulGlPostDiffList balances
 * already-built multi-layer posts per unit, branch and currency, producing one unnumbered
 * difference post per imbalance. Both choose between the two system difference codes by the sign
 * of the imbalance, falling back to the other code when one is null.
 */
package com.dalnovex.accounting.common;

import com.dalnovex.accounting.dbmodel.GlBusinessUnit;
import com.dalnovex.accounting.dbmodel.GlBusinessUnitInfo;
import com.dalnovex.accounting.dbmodel.GlIrlCcyRate;
import com.dalnovex.accounting.dbmodel.GlPostGroup;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dbmodel.MulGlPostGroup;
import com.dalnovex.accounting.engine.dao.impl.GlIrlCcyRateDao;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.accounting.dbmodel.MulGlPost;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

/**
 * 多层账(业务单元)分录计算
 */
@Component
public class GenMulGlPostCommon {

    /**
     * Rates for this currency are fixed at 1 and never looked up.
     */
    private static final String CNY = "CNY";

    /**
     * Source of the latest mid rate for a currency.
     */
    @Resource
    private GlIrlCcyRateDao glIrlCcyRateDao;

    /**
     * 业务单元明细所列源币种的分录汇总，按中间价(对CNY)折算为业务单元本位币，记入该业务单元；
     * 折算后一个业务单元一个机构借贷不平的差额，记入折算差异科目(借差记reduceDiffCode，贷差记reduceDiffOffCode，
     * 未设置其一时记另一个)
     *
     * @return 多层账分录汇总
     */
    public List<MulGlPostGroup> calcMulGlPostList(Map<String, GlBusinessUnit> businessUnitMap, List<GlBusinessUnitInfo> glBusinessUnitInfoList,
                                                  List<GlPostGroup> glPostGroups, GlSystem glSystem) {
        List<MulGlPostGroup> mulGlPostGroups = new ArrayList<>();
        Map<String, MulGlPostGroup> diffs = new LinkedHashMap<>();
        // Per-call rate cache, so each currency is looked up at most once per calculation.
        Map<String, BigDecimal> rates = new HashMap<>();
        for (GlBusinessUnitInfo info : glBusinessUnitInfoList) {
            // Detail rows for a business unit not in the map are ignored.
            GlBusinessUnit unit = businessUnitMap.get(info.getBusinessUnit());
            if (unit == null) {
                continue;
            }
            for (GlPostGroup group : glPostGroups) {
                // Only groups in the detail's source currency are converted for that unit.
                if (BusiUtil.isNotEquals(group.getCcy(), info.getSourceCcy())) {
                    continue;
                }
                // Converts through CNY: amount × source mid ÷ base mid, rounded half-up to cents.
                // For example, 100.00 with a source mid of 7.1 and a base mid of 0.91 gives
                // 780.22; a CNY base divides by 1.
                BigDecimal amount = group.getAmount().multiply(rate(rates, group.getCcy(), glSystem.getRunDate()))
                        .divide(rate(rates, unit.getBaseCcy(), glSystem.getRunDate()), 2, RoundingMode.HALF_UP);
                MulGlPostGroup mulGlPostGroup = mulGlPostGroup(unit, group, group.getGlCode(), amount, glSystem);
                mulGlPostGroups.add(mulGlPostGroup);
                // One difference row per unit and branch, created lazily with no GL code and zero
                // amount. Each converted amount is subtracted, so the row ends as the negated net.
                // For example, +780.22 and -780.21 leave -0.01.
                MulGlPostGroup diff = diffs.computeIfAbsent(unit.getBusinessUnit() + "|" + group.getBranch(),
                        key -> mulGlPostGroup(unit, group, null, BigDecimal.ZERO, glSystem));
                diff.setAmount(diff.getAmount().subtract(amount));
            }
        }
        for (MulGlPostGroup diff : diffs.values()) {
            // Balanced unit/branch pairs add no row, though their difference row already took a
            // sequence number when it was created.
            if (diff.getAmount().signum() != 0) {
                // A negative remainder means converted debits exceed credits and goes to
                // reduceDiffCode; a positive one goes to reduceDiffOffCode. The Dr/Cr amounts are
                // recomputed from the final amount, so -0.01 gives credit 0.01.
                diff.setGlCode(diff.getAmount().signum() < 0
                        ? BusiUtil.nvl(glSystem.getReduceDiffCode(), glSystem.getReduceDiffOffCode())
                        : BusiUtil.nvl(glSystem.getReduceDiffOffCode(), glSystem.getReduceDiffCode()));
                diff.setDrTranAmt(diff.getAmount().max(BigDecimal.ZERO));
                diff.setCrTranAmt(diff.getAmount().min(BigDecimal.ZERO).negate());
                mulGlPostGroups.add(diff);
            }
        }
        return mulGlPostGroups;
    }

    /**
     * Splits the signed amount into sides: a positive amount fills drTranAmt and a negative one
     * fills crTranAmt with its absolute value. The index is assigned here, when the row is
     * created.
     */
    private static MulGlPostGroup mulGlPostGroup(GlBusinessUnit unit, GlPostGroup group, String glCode, BigDecimal amount, GlSystem glSystem) {
        MulGlPostGroup mulGlPostGroup = new MulGlPostGroup();
        mulGlPostGroup.setIndexId(GlSequences.getMulGlPostGroupIndex());
        mulGlPostGroup.setBusinessUnit(unit.getBusinessUnit());
        mulGlPostGroup.setBranch(group.getBranch());
        mulGlPostGroup.setCcy(unit.getBaseCcy());
        mulGlPostGroup.setGlCode(glCode);
        mulGlPostGroup.setClientNo(group.getClientNo());
        mulGlPostGroup.setSeqNo(group.getSeqNo());
        mulGlPostGroup.setProfitCenter(group.getProfitCenter());
        mulGlPostGroup.setCompany(group.getCompany());
        mulGlPostGroup.setPeriodNo(glSystem.getPeriodNo());
        mulGlPostGroup.setTranDate(group.getTranDate());
        mulGlPostGroup.setAmount(amount);
        mulGlPostGroup.setDrTranAmt(amount.max(BigDecimal.ZERO));
        mulGlPostGroup.setCrTranAmt(amount.min(BigDecimal.ZERO).negate());
        mulGlPostGroup.setStatus("O");
        mulGlPostGroup.setDataFlag("GEN");
        return mulGlPostGroup;
    }

    /**
     * 币种对CNY的中间价：生效日不晚于会计日期的最新一条，CNY为1
     */
    private BigDecimal rate(Map<String, BigDecimal> rates, String ccy, Date runDate) {
        // CNY returns before the cache, so it is never stored in the map.
        if (CNY.equals(ccy)) {
            return BigDecimal.ONE;
        }
        // The latest mid rate effective by runDate. With no rate, SERVICE0030 is thrown with the
        // currency, and the exception leaves no cache entry.
        return rates.computeIfAbsent(ccy, key -> {
            GlIrlCcyRate condition = new GlIrlCcyRate();
            condition.setCcy(key);
            condition.setEffectDate(runDate);
            GlIrlCcyRate rate = glIrlCcyRateDao.selectOne("selectLastMiddleRate", condition);
            if (rate == null) {
                throw Exceptions.createException("SERVICE0030", key);
            }
            return rate.getMiddleRate();
        });
    }

    /**
     * 多层账分录按业务单元、机构、币种借贷轧差，不平的差额以一笔分录记入折算差异科目(借差贷记reduceDiffCode，
     * 贷差借记reduceDiffOffCode，未设置其一时记另一个)；业务单元不在businessUnitMap中的分录不轧差
     *
     * @return 轧差分录(未编号)
     */
    public List<MulGlPost> calcMulGlPostDiffList(List<MulGlPost> mulGlPosts, GlSystem glSystem, Map<String, GlBusinessUnit> businessUnitMap) {
        // Net per unit, branch and currency. Insertion order is kept, so the differences come out
        // in first-seen order.
        Map<String, BigDecimal> nets = new LinkedHashMap<>();
        // The first post of each key supplies company, client and profit center for the difference
        // post.
        Map<String, MulGlPost> firsts = new HashMap<>();
        for (MulGlPost mulGlPost : mulGlPosts) {
            if (!businessUnitMap.containsKey(mulGlPost.getBusinessUnit())) {
                continue;
            }
            String key = mulGlPost.getBusinessUnit() + "|" + mulGlPost.getBranch() + "|" + mulGlPost.getCcy();
            // A null amount counts as zero. "D" adds; any other indicator subtracts.
            BigDecimal amount = BusiUtil.nvl(mulGlPost.getAmount(), BigDecimal.ZERO);
            nets.merge(key, "D".equals(mulGlPost.getCrDrInd()) ? amount : amount.negate(), BigDecimal::add);
            firsts.putIfAbsent(key, mulGlPost);
        }
        List<MulGlPost> diffs = new ArrayList<>();
        for (Map.Entry<String, BigDecimal> net : nets.entrySet()) {
            if (net.getValue().signum() == 0) {
                continue;
            }
            MulGlPost first = firsts.get(net.getKey());
            MulGlPost diff = new MulGlPost();
            // All difference posts from one run share this run-date-based reference.
            diff.setReference("MULCONVERT" + BusiUtil.convertDate2Str(glSystem.getRunDate()));
            diff.setBusinessUnit(first.getBusinessUnit());
            diff.setBranch(first.getBranch());
            diff.setCcy(first.getCcy());
            diff.setCompany(first.getCompany());
            diff.setClientNo(first.getClientNo());
            diff.setProfitCenter(first.getProfitCenter());
            diff.setSeqNo("1");
            // A positive net (debits exceed credits) is balanced by a credit to reduceDiffCode.
            // For example, D 100.00 and C 99.98 give a credit of 0.02; a negative net is debited
            // to reduceDiffOffCode.
            diff.setGlCode(net.getValue().signum() > 0
                    ? BusiUtil.nvl(glSystem.getReduceDiffCode(), glSystem.getReduceDiffOffCode())
                    : BusiUtil.nvl(glSystem.getReduceDiffOffCode(), glSystem.getReduceDiffCode()));
            diff.setCrDrInd(net.getValue().signum() > 0 ? "C" : "D");
            diff.setAmount(net.getValue().abs());
            diff.setPostDate(glSystem.getRunDate());
            diff.setValueDate(glSystem.getRunDate());
            diff.setPeriodNo(glSystem.getPeriodNo());
            diff.setStatus("O");
            diff.setReversal("N");
            diff.setSourceModule("GL");
            diff.setSourceType("EOD");
            diff.setNarrative("多人民币本币转换差额");
            diffs.add(diff);
        }
        return diffs;
    }
}

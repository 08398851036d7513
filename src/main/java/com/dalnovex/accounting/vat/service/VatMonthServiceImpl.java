/*
 * Runs the periodic VAT steps. vatMonthService moves a branch's balances on the output-tax GL
 * codes to its tax reporting branch as paired GL postings. vatSalesStatisticsService builds the
 * month's per-branch sales rows converted to base currency but does not store them.
 * vatSalesStatisticsSumService reads the stored detail rows for the month and rolls them up per
 * reporting branch and rate type, so the detail rows must be saved before it runs.
 * vatFinAdjustService sums the quarter's financial-trade deductibles per reporting branch and
 * currency, and vatFinTransferEndService clears the year's Q4 deductibles.
 */
package com.dalnovex.accounting.vat.service;

import com.dalnovex.accounting.common.GlExchangeRateCommon;
import com.dalnovex.accounting.common.GlIndexCommon;
import com.dalnovex.accounting.dbmodel.GlAcct;
import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.dbmodel.GlPost;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dbmodel.GlTaxAdjustStatistics;
import com.dalnovex.accounting.dbmodel.GlTaxRateDefine;
import com.dalnovex.accounting.dbmodel.GlTaxSalesStatistics;
import com.dalnovex.accounting.engine.dao.impl.GlAcctDao;
import com.dalnovex.accounting.engine.dao.impl.GlPostDao;
import com.dalnovex.accounting.fm.api.BranchService;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.accounting.vat.api.VatMonthService;
import com.dalnovex.accounting.vat.dao.IGlTaxAdjustStatisticsDao;
import com.dalnovex.accounting.vat.dao.IGlTaxSalesStatisticsDao;
import com.dalnovex.accounting.vat.dao.impl.GlTaxRateDefineDao;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 增值税月度、季度、年度处理：销项税归集到申报机构(gl_fm_branch.tax_rpt_branch)，当月销售额统计(bs_gl_tax_post)，
 * 季度金融商品转让差额(gl_income_tax_hist中gl_tax_define所列科目)
 */
@Service
public class VatMonthServiceImpl implements VatMonthService {

    /**
     * Stat type stamped on per-branch rows; the summary method reads back only rows carrying this
     * type.
     */
    private static final String DETAIL = "D";
    /**
     * Stat type for the rolled-up rows per reporting branch and rate type.
     */
    private static final String SUM = "S";

    @Resource
    private GlStor glStor;
    @Resource
    private BranchService branchService;
    @Resource
    private GlTaxRateDefineDao glTaxRateDefineDao;
    @Resource
    private GlAcctDao glAcctDao;
    @Resource
    private GlPostDao glPostDao;
    @Resource
    private GlIndexCommon glIndexCommon;
    @Resource
    private GlExchangeRateCommon glExchangeRateCommon;
    @Resource
    private IGlTaxSalesStatisticsDao glTaxSalesStatisticsDao;
    @Resource
    private IGlTaxAdjustStatisticsDao glTaxAdjustStatisticsDao;

    /**
     * A branch with no reporting branch, or one that reports for itself, has nothing to move, so
     * the method returns before any lookup.
     */
    @Override
    public void vatMonthService(String branch) {
        GlFmBranch glFmBranch = branchService.query(branch);
        String taxRptBranch = glFmBranch.getTaxRptBranch();
        if (BusiUtil.isNull(taxRptBranch) || BusiUtil.isEquals(taxRptBranch, branch)) {
            return;
        }
        // Several rate definitions can share one tax GL code; the set keeps each code once, so
        // every account is cleared by a single pair of postings rather than once per definition.
        Set<String> taxGlCodes = new LinkedHashSet<>();
        for (GlTaxRateDefine define : glTaxRateDefineDao.selectList(new GlTaxRateDefine())) {
            if (BusiUtil.isNotNull(define.getTaxGlCode())) {
                taxGlCodes.add(define.getTaxGlCode());
            }
        }
        GlSystem glSystem = glStor.getGlSystem();
        // All postings of one run share this reference built from the run date.
        String reference = "VAT MONTH" + BusiUtil.convertDate2Str(glSystem.getRunDate());
        List<GlPost> glPosts = new ArrayList<>();
        for (String taxGlCode : taxGlCodes) {
            GlAcct query = new GlAcct();
            query.setBranch(branch);
            query.setGlCode(taxGlCode);
            for (GlAcct glAcct : glAcctDao.selectList(query)) {
                // A null actual balance counts as zero, and zero balances produce no postings.
                BigDecimal balance = BusiUtil.nvl(glAcct.getActualBal(), BigDecimal.ZERO);
                if (balance.signum() == 0) {
                    continue;
                }
                // 余额借正贷负：本机构记余额反方向结平，申报机构记余额方向
                glPosts.add(post(glAcct, branch, balance.signum() > 0 ? "C" : "D", balance.abs(), reference, glSystem));
                // Example: a balance of -500.00 (credit) gives a debit of 500.00 in this branch
                // and a credit of 500.00 in the reporting branch, leaving this branch's account at
                // zero.
                glPosts.add(post(glAcct, taxRptBranch, balance.signum() > 0 ? "D" : "C", balance.abs(), reference, glSystem));
            }
        }
        // Postings are inserted only when at least one account had a balance; glIndexCommon
        // assigns their index ids before the batch insert.
        if (BusiUtil.isNotNull(glPosts)) {
            glPostDao.insertAddBatch(glIndexCommon.addGlPostIndex(glPosts));
        }
    }

    /**
     * Each leg copies currency, GL code, profit center, seq no, system and company from the source
     * account, but takes the branch and its internal client from the argument. Both legs of a pair
     * therefore carry the source account's seq no and company. Legs are open, not reversals, and
     * dated with the run date and period.
     */
    private GlPost post(GlAcct glAcct, String branch, String crDrInd, BigDecimal amount, String reference, GlSystem glSystem) {
        GlPost glPost = new GlPost();
        glPost.setReference(reference);
        glPost.setBranch(branch);
        glPost.setCcy(glAcct.getCcy());
        glPost.setGlCode(glAcct.getGlCode());
        glPost.setCrDrInd(crDrInd);
        glPost.setAmount(amount);
        glPost.setClientNo(branchService.getInternalClient(branch));
        glPost.setProfitCenter(glAcct.getProfitCenter());
        glPost.setSeqNo(glAcct.getSeqNo());
        glPost.setSystemId(glAcct.getSystemId());
        glPost.setCompany(glAcct.getCompany());
        glPost.setPostDate(glSystem.getRunDate());
        glPost.setValueDate(glSystem.getRunDate());
        glPost.setPeriodNo(glSystem.getPeriodNo());
        glPost.setStatus("O");
        glPost.setReversal("N");
        glPost.setSourceModule("GL");
        glPost.setSourceType("EOD");
        glPost.setNarrative("增值税销项税归集");
        return glPost;
    }

    @Override
    public List<GlTaxSalesStatistics> vatSalesStatisticsService(String branch, String rateType) {
        Date runDate = glStor.getGlSystem().getRunDate();
        Map<String, Object> param = new HashMap<>();
        param.put("branch", branch);
        // Taking the last day of the previous month and adding one day gives the first day of the
        // run date's month; this is the start of the sales range.
        param.put("startDate", DateUtils.addDays(DateUtils.getMonthLastDay(DateUtils.addMonths(runDate, -1)), 1));
        param.put("runDate", runDate);
        List<GlTaxSalesStatistics> sales = glTaxSalesStatisticsDao.selectList("selectMonthSales", param);
        for (GlTaxSalesStatistics statistics : sales) {
            BigDecimal rate = glExchangeRateCommon.getMiddleRate(statistics.getCcy(), branch, rateType, runDate);
            // A currency with no middle rate for this branch and rate type stops the whole run
            // with SERVICE0030, naming the currency.
            if (rate == null) {
                throw Exceptions.createException("SERVICE0030", statistics.getCcy());
            }
            statistics.setStatMonth(month(runDate));
            statistics.setStatType(DETAIL);
            statistics.setBranch(branch);
            statistics.setRateType(rateType);
            statistics.setCcyRate(rate);
            // Both base amounts round half up to 2 places; for example 1000.00 × 0.14235 = 142.35.
            statistics.setBaseSalesAmt(statistics.getSalesAmt().multiply(rate).setScale(2, RoundingMode.HALF_UP));
            statistics.setBaseTaxAmt(statistics.getTaxAmt().multiply(rate).setScale(2, RoundingMode.HALF_UP));
        }
        // The rows are returned without being saved; the caller owns persistence.
        return sales;
    }

    @Override
    public List<GlTaxSalesStatistics> vatSalesStatisticsSumService() {
        GlSystem glSystem = glStor.getGlSystem();
        Map<String, Object> param = new HashMap<>();
        // The month key comes from month(), the same helper that stamped the detail rows, so the
        // two match.
        param.put("statMonth", month(glSystem.getRunDate()));
        param.put("statType", DETAIL);
        List<GlTaxSalesStatistics> details = glTaxSalesStatisticsDao.selectList("selectByMonth", param);
        Map<String, GlFmBranch> branchMap = glStor.getAllFmBranchMap();
        Map<String, GlTaxSalesStatistics> sums = new LinkedHashMap<>();
        for (GlTaxSalesStatistics detail : details) {
            GlFmBranch glFmBranch = branchMap.get(detail.getBranch());
            // A detail whose branch is unknown in the branch map, or has no reporting branch, is
            // summed under its own branch.
            String taxRptBranch = glFmBranch == null || BusiUtil.isNull(glFmBranch.getTaxRptBranch()) ? detail.getBranch() : glFmBranch.getTaxRptBranch();
            // The key is reporting branch plus rate type; the LinkedHashMap keeps the groups in
            // first-seen order. A new sum row is in base currency (CNY when none is set) at rate
            // 1.
            GlTaxSalesStatistics sum = sums.computeIfAbsent(taxRptBranch + "|" + detail.getRateType(), key -> {
                GlTaxSalesStatistics statistics = new GlTaxSalesStatistics();
                statistics.setStatMonth(detail.getStatMonth());
                statistics.setStatType(SUM);
                statistics.setBranch(taxRptBranch);
                statistics.setCcy((String) BusiUtil.nvl(glSystem.getBaseCcy(), "CNY"));
                statistics.setRateType(detail.getRateType());
                statistics.setCcyRate(BigDecimal.ONE);
                statistics.setSalesAmt(BigDecimal.ZERO);
                statistics.setTaxAmt(BigDecimal.ZERO);
                return statistics;
            });
            // Details add their base-currency amounts, not their original-currency ones; for
            // example base sales of 100.00 and 50.50 give a sum of 150.50.
            sum.setSalesAmt(sum.getSalesAmt().add(detail.getBaseSalesAmt()));
            sum.setTaxAmt(sum.getTaxAmt().add(detail.getBaseTaxAmt()));
            // The sum is already in base currency, so its base amounts are kept equal to its
            // amounts after every addition.
            sum.setBaseSalesAmt(sum.getSalesAmt());
            sum.setBaseTaxAmt(sum.getTaxAmt());
        }
        return new ArrayList<>(sums.values());
    }

    @Override
    public List<GlTaxAdjustStatistics> vatFinAdjustService(String quarter) {
        Date runDate = glStor.getGlSystem().getRunDate();
        Date quarterLastDay = DateUtils.getQuarterLastDay(runDate);
        Map<String, Object> param = new HashMap<>();
        // For a quarter ending in month 9, stepping back three months lands in month 6, and that
        // month's last day plus one is the first day of month 7, the quarter's start.
        param.put("startDate", DateUtils.addDays(DateUtils.getMonthLastDay(DateUtils.addMonths(quarterLastDay, -3)), 1));
        param.put("endDate", quarterLastDay);
        List<GlTaxAdjustStatistics> finTrades = glTaxAdjustStatisticsDao.selectList("selectFinTradeByBranch", param);
        // The year comes from the run date; the quarter text is appended exactly as the caller
        // passes it.
        String declareNo = DateUtils.getYear(runDate) + "-" + quarter;
        Map<String, GlFmBranch> branchMap = glStor.getAllFmBranchMap();
        Map<String, GlTaxAdjustStatistics> sums = new LinkedHashMap<>();
        for (GlTaxAdjustStatistics finTrade : finTrades) {
            // 查询结果的tax_rpt_branch为机构，归集到其申报机构
            GlFmBranch glFmBranch = branchMap.get(finTrade.getTaxRptBranch());
            // Falls back to the branch from the query row when that branch is unknown or has no
            // reporting branch of its own.
            String taxRptBranch = glFmBranch == null || BusiUtil.isNull(glFmBranch.getTaxRptBranch())
                    ? finTrade.getTaxRptBranch() : glFmBranch.getTaxRptBranch();
            GlTaxAdjustStatistics sum = sums.computeIfAbsent(taxRptBranch + "|" + finTrade.getCcy(), key -> {
                GlTaxAdjustStatistics statistics = new GlTaxAdjustStatistics();
                statistics.setDeclareNo(declareNo);
                statistics.setTaxRptBranch(taxRptBranch);
                statistics.setCcy(finTrade.getCcy());
                statistics.setEpDeductible(BigDecimal.ZERO);
                return statistics;
            });
            // Deductibles add up per reporting branch and currency, and the rows are returned
            // unsaved.
            sum.setEpDeductible(sum.getEpDeductible().add(finTrade.getEpDeductible()));
        }
        return new ArrayList<>(sums.values());
    }

    /**
     * Takes the first six characters of the formatted date. The detail, query and sum paths all
     * use this one helper, so their month keys agree.
     */
    private static String month(Date date) {
        return BusiUtil.convertDate2Str(date).substring(0, 6);
    }

    @Override
    public void vatFinTransferEndService(GlSystem glSystem) {
        // Only the run date year's Q4 declaration is cleared, whatever quarter the run date falls
        // in.
        String declareNo = DateUtils.getYear(glSystem.getRunDate()) + "-Q4";
        glTaxAdjustStatisticsDao.update("clearDeductible", Collections.singletonMap("declareNo", declareNo));
    }
}

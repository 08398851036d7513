/*
 * Hands out numeric ids from named counters in the gl_sequence table. Every public getter funnels
 * into the private next(name, count), which upserts and reads the counter in its own REQUIRES_NEW
 * transaction, so drawn numbers stay consumed even if the caller rolls back. Date-keyed getters go
 * through dated, which keeps one counter per name and day and prefixes each value with the day;
 * getReferenceNo and getTranSeqNo build the same shape as strings. Getters that pass the same name
 * draw from one shared sequence.
 */
package com.dalnovex.accounting.sequences;

import com.dalnovex.comet.commons.utils.SpringContextUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * 总账序号：序号表gl_sequence按名称取号，在独立事务中递增，调用方回滚不影响已取序号
 */
public final class GlSequences {

    private GlSequences() {
    }

    /**
     * 源流水序号：按系统及会计日期取号，序号为日期(yyyyMMdd)后接10位流水
     *
     * @param systemName 来源系统
     * @param count      个数
     * @param runDate    会计日期
     * @return 序号列表
     */
    public static List<Long> getGlTranHistSourceSeqs(String systemName, int count, Date runDate) {
        // The system name is part of the counter name, so each source system gets its own daily
        // sequence.
        return dated("gl_tran_hist_source_" + systemName, count, runDate);
    }

    /**
     * 会计分录序号，日期(yyyyMMdd)后接10位流水
     */
    public static List<Long> getGlPostSeqList(int count, Date runDate) {
        // Shares the gl_post daily counter with getGlPostIndex, so both paths draw from one
        // sequence.
        return dated("gl_post", count, runDate);
    }

    public static List<Long> getMulBuPostSeqList(int count, Date runDate) {
        return dated("mul_bu_post", count, runDate);
    }

    public static Long getGlMultGroupIndex(Date runDate) {
        return dated("gl_mult_group", 1, runDate).get(0);
    }

    public static Long getBsFileCheckDetailSeq() {
        return next("bs_file_check_detail", 1).get(0);
    }

    /**
     * Uses the same gl_ledger_post_bal_detail counter as getGlLedgerPostBalDetailIndexs.
     */
    public static Long getGlLedgerPostBalDetailIndex() {
        return next("gl_ledger_post_bal_detail", 1).get(0);
    }

    public static Long getGlProdAcctBalSourceSeq() {
        return next("gl_prod_acct_bal_source", 1).get(0);
    }

    public static List<Long> getGlProdAcctBalErrorSeq(int count) {
        return next("gl_prod_acct_bal_error", count);
    }

    public static Long getGlPostGroupIndex() {
        return next("gl_post_group", 1).get(0);
    }

    public static Long getMulGlPostGroupIndex() {
        return next("mul_gl_post_group", 1).get(0);
    }

    public static Long getGlErrorLogSeq() {
        return next("gl_error_log", 1).get(0);
    }

    public static Long getGlBatchHeaderGroupSeq() {
        return next("gl_batch_header_group", 1).get(0);
    }

    public static Long getGlBatchDetailGroupSeq() {
        return next("gl_batch_detail_group", 1).get(0);
    }

    public static Long getBsGlPostIndex() {
        return next("bs_gl_post", 1).get(0);
    }

    public static Long getBsGlTranHistIndex() {
        return next("bs_gl_tran_hist", 1).get(0);
    }

    public static Long getGlErrorPostHistSeq() {
        return next("gl_error_post_hist", 1).get(0);
    }

    public static List<Long> getGlErrorTranHistSeqs(int count) {
        return next("gl_error_tran_hist", count);
    }

    public static List<Long> getGlFlatPlateTranSeqs(int count) {
        return next("gl_flat_plate_tran", count);
    }

    public static List<Long> getBsGlTaxPostSeqs(int count) {
        return next("bs_gl_tax_post", count);
    }

    public static Long getGlTranHistSeq() {
        return next("gl_tran_hist", 1).get(0);
    }

    public static List<Long> getGlPostGroupSeq(int count) {
        return next("gl_post_group_hist", count);
    }

    public static Long getGlProdAcctBalHistSeq() {
        return next("gl_prod_acct_bal_hist", 1).get(0);
    }

    public static Long getMulGlPostHistSeq() {
        return next("mul_gl_post_hist", 1).get(0);
    }

    public static Long getGlRptDownloadDetailSeq() {
        return next("gl_rpt_download_detail", 1).get(0);
    }

    public static Long getGlTotalCheckSeq() {
        return next("gl_total_check", 1).get(0);
    }

    public static Long getfileAllowManualDealSeq() {
        return next("gl_allow_manual_detail", 1).get(0);
    }

    public static Long getGlBalanceCheckInpSeq() {
        return next("gl_balance_check_inp", 1).get(0);
    }

    /**
     * Shares the gl_post_group_sum counter with getGlPostGroupSumIndexId.
     */
    public static List<Long> getGlPostGroupSumIndexIdList(int count) {
        return next("gl_post_group_sum", count);
    }

    public static Long getGlProdBalHistPresumeSeq() {
        return next("gl_prod_bal_hist_presume", 1).get(0);
    }

    public static Long getGlProdGroupHistPresumeSeq() {
        return next("gl_prod_group_hist_presume", 1).get(0);
    }

    public static Long getGlProdGroupHistSeq() {
        return next("gl_prod_group_hist", 1).get(0);
    }

    public static Long getGlSystemSettleCheckDetailSeq() {
        return next("gl_system_settle_check_detail", 1).get(0);
    }

    public static Long getGlSystemSettleCheckSumSeq() {
        return next("gl_system_settle_check_sum", 1).get(0);
    }

    public static Long getGlSystemSettleDetailHistSeq() {
        return next("gl_system_settle_detail_hist", 1).get(0);
    }

    public static Long getGlSystemSettleSumHistSeq() {
        return next("gl_system_settle_sum_hist", 1).get(0);
    }

    /**
     * Same counter arithmetic, returned as the plain decimal string of the number with no padding.
     */
    public static String getAmendSeq() {
        return String.valueOf(next("gl_prod_subject_change", 1).get(0));
    }

    public static List<Long> getGlLedgerPostBalDetailIndexs(int count) {
        return next("gl_ledger_post_bal_detail", count);
    }

    public static Long getGlProdElementChangeSeq() {
        return next("gl_prod_element_change", 1).get(0);
    }

    public static Long getGlAsliprInfoCheckResultSeq() {
        return next("gl_aslipr_info_check_result", 1).get(0);
    }

    public static Long getGlBusinessSituationCheckResultSeq() {
        return next("gl_business_situation_check_result", 1).get(0);
    }

    public static Long getGlBusinessSituationErrorSeq() {
        return next("gl_business_situation_error", 1).get(0);
    }

    public static Long getGlBusinessSituationOldSeq() {
        return next("gl_business_situation_old", 1).get(0);
    }

    public static Long getGlIncomeStatementCheckResultSeq() {
        return next("gl_income_statement_check_result", 1).get(0);
    }

    public static Long getGlProfitsStatementCheckResultSeq() {
        return next("gl_profits_statement_check_result", 1).get(0);
    }

    public static Long getMulGlPostIndex() {
        return next("mul_gl_post", 1).get(0);
    }

    public static Long getMulGlAcctInternalKey() {
        return next("mul_gl_acct", 1).get(0);
    }

    public static Long getMulGlAcctSumInternalKey() {
        return next("mul_gl_acct_sum", 1).get(0);
    }

    public static List<Long> getMulGlPostGroupSumIndexIdList(int count) {
        return next("mul_gl_post_group_sum", count);
    }

    /**
     * 总账分录序号：按系统参数的会计日期取号
     */
    public static Long getGlPostIndex() {
        // Takes MAX(run_date) from gl_system on each call, so gl_system must hold a run date
        // before posting ids are drawn.
        Date runDate = SpringContextUtil.getBean(JdbcTemplate.class).queryForObject("SELECT MAX(run_date) FROM gl_system", Date.class);
        return getGlPostSeqList(1, runDate).get(0);
    }

    /**
     * 总账自生成交易的参考号：日期(yyyyMMdd)后接10位当日流水
     */
    public static String getReferenceNo(String day) {
        // The day string is used as given, both in the counter name and as the prefix. %010d pads
        // the counter to ten digits, so counter 42 gives the day followed by 0000000042; a counter
        // longer than ten digits makes the string longer.
        return day + String.format("%010d", next("reference_" + day, 1).get(0));
    }

    /**
     * 名称的下一个序号
     */
    static long next(String name) {
        // Single-value shorthand, visible within the package.
        return next(name, 1).get(0);
    }

    /**
     * 按日取号：序号为日期(yyyyMMdd)后接10位当日流水
     */
    public static List<Long> getGlLedgerAcctBalSeqs(int count) {
        // Draws undated values from the gl_ledger_acct_bal counter; the two-argument overload uses
        // a separate per-day counter with the date prefix.
        return next("gl_ledger_acct_bal", count);
    }

    public static Long getGlProdMultGroupBalSeq() {
        return next("gl_prod_mult_group_bal", 1).get(0);
    }

    /**
     * 批次号
     */
    public static Long getBatchNoSeq() {
        return next("batch_no", 1).get(0);
    }

    /**
     * 产品分录日汇总的序号
     */
    public static Long getGlProdGroupSeq() {
        return next("gl_prod_group", 1).get(0);
    }

    /**
     * 预估产品分录日汇总的序号
     */
    public static Long getGlProdGroupPresumeSeq() {
        return next("gl_prod_group_presume", 1).get(0);
    }

    private static List<Long> dated(String name, int count, Date date) {
        // Formats in the JVM default time zone; the same string keys the counter and forms the
        // prefix.
        String day = new SimpleDateFormat("yyyyMMdd").format(date);
        List<Long> seqs = next(name + "_" + day, count);
        // Multiplying the day by 10^10 leaves ten decimal digits for the daily counter: a day D
        // with counter 7 yields D0000000007. The id keeps that shape only while the counter stays
        // below 10_000_000_000.
        long prefix = Long.parseLong(day) * 10_000_000_000L;
        seqs.replaceAll(seq -> prefix + seq);
        return seqs;
    }

    /**
     * 取连续count个序号
     */
    private static List<Long> next(String name, int count) {
        List<Long> seqs = new ArrayList<>(count);
        // A non-positive count returns an empty list without touching the database.
        if (count <= 0) {
            return seqs;
        }
        // Beans are fetched from the Spring context on each call, which lets the class stay
        // static.
        JdbcTemplate jdbcTemplate = SpringContextUtil.getBean(JdbcTemplate.class);
        TransactionTemplate transaction = new TransactionTemplate(SpringContextUtil.getBean(PlatformTransactionManager.class));
        // REQUIRES_NEW suspends any caller transaction and commits the increment on its own.
        transaction.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
        Long last = transaction.execute(status -> {
            // MySQL upsert: a new name starts at count and an existing one grows by count, so the
            // value read back is the last number of this call's block. Example: a fresh name with
            // count 3 stores 3 and yields 1, 2, 3; a later call with count 2 raises it to 5 and
            // yields 4, 5.
            jdbcTemplate.update("INSERT INTO gl_sequence (seq_name, seq_value) VALUES (?, ?)"
                    + " ON DUPLICATE KEY UPDATE seq_value = seq_value + ?", name, count, count);
            // Runs in the same transaction as the upsert, so it sees this call's increment.
            return jdbcTemplate.queryForObject("SELECT seq_value FROM gl_sequence WHERE seq_name = ?", Long.class, name);
        });
        // Expands the block from last - count + 1 up to last, in ascending order.
        for (long seq = last - count + 1; seq <= last; seq++) {
            seqs.add(seq);
        }
        return seqs;
    }

    /**
     * 账务核对明细序号
     */
    public static Long getCheckAcctSeq() {
        return next("gl_check_acct", 1).get(0);
    }

    /**
     * 机构变更序号
     */
    public static Long getGlBranchChangeSeq() {
        return next("gl_branch_change", 1).get(0);
    }

    /**
     * 会计日期切换历史序号
     */
    public static Long getGlRunDateHistSeq() {
        return next("gl_run_date_hist", 1).get(0);
    }

    public static Long getGlExchangeSettlementDetailSeq() {
        return next("gl_exchange_settlement_detail", 1).get(0);
    }

    public static Long getGlForeignRevalueDetailSeq() {
        return next("gl_foreign_revalue_detail", 1).get(0);
    }

    public static Long getGlForeignCalculateDetailSeq() {
        return next("gl_foreign_calculate_detail", 1).get(0);
    }

    public static Long getGlTaxExchangeHistSeq() {
        return next("gl_tax_exchange_hist", 1).get(0);
    }

    /**
     * 交易流水号：日期(yyyyMMdd)后接10位当日流水
     */
    public static String getTranSeqNo(String day) {
        // Same layout as getReferenceNo but on the tran_seq_no_ counter, so the two series count
        // independently for a given day.
        return day + String.format("%010d", next("tran_seq_no_" + day, 1).get(0));
    }
    /**
     * 附加分录序号
     */
    public static List<Long> getGlPostAttachSeq(int count) {
        return next("gl_post_attach", count);
    }

    /**
     * 交易流水序号，日期(yyyyMMdd)后接10位流水
     */
    public static List<Long> getBsGlTranHistIndexs(int count, Date runDate) {
        // Dated counter bs_gl_tran_hist_ plus the day, separate from the undated counter behind
        // getBsGlTranHistIndex.
        return dated("bs_gl_tran_hist", count, runDate);
    }

    /**
     * 源分户序号：按系统及会计日期取号
     */
    public static List<Long> getGlLedgerAcctSourceSeqs(String systemName, int count, Date runDate) {
        return dated("gl_ledger_acct_source_" + systemName, count, runDate);
    }

    public static List<Long> getErrorGlLedgerAcctSeqs(int count, Date runDate) {
        return dated("gl_error_ledger_info", count, runDate);
    }

    public static List<Long> getGlLedgerAcctSeqs(int count, Date runDate) {
        return dated("gl_ledger_acct", count, runDate);
    }

    public static List<Long> getGlLedgerAcctBalSeqs(int count, Date runDate) {
        // Dated counter gl_ledger_acct_bal_ plus the day, separate from the undated
        // gl_ledger_acct_bal used by the one-argument overload.
        return dated("gl_ledger_acct_bal", count, runDate);
    }

    /**
     * 总分核对结果(bs_mq_check)序号
     */
    public static Long getMqCheckSeq() {
        return next("bs_mq_check", 1).get(0);
    }

    /**
     * 分录汇总序号
     */
    public static Long getGlPostGroupSumIndexId() {
        // Single-value form of getGlPostGroupSumIndexIdList on the same gl_post_group_sum counter.
        return next("gl_post_group_sum", 1).get(0);
    }

    /**
     * 调账报表明细序号
     */
    public static Long getGlAdjustRptDetailSeq() {
        return next("gl_adjust_rpt_detail", 1).get(0);
    }
}

/*
 * Drives the tax, transfer, flat plate and stamp tax batch steps end to end against the test
 * database. data() sets the fixed system dates, empties every table involved and leaves only
 * branch 01. Each test then inserts its own rows and calls runStep, or runStepError where a
 * failure is expected, with the step name and any key and value pairs. It then checks the
 * resulting rows with count. Because the same tables are cleared before every test, counts with
 * the condition 1 = 1 prove that a step wrote nothing beyond the expected rows.
 */
package com.dalnovex.accounting.job.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalnovex.accounting.job.BatchTestSupport;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * Tax, transfer and flat plate steps on run date 2026-12-31 (a month and year end). Branch 01 belongs to company C1.
 */
class TaxProcessStepsTest extends BatchTestSupport {

    /**
     * Links subject 6111 to tax subject 2221 under rate code FIN; the three fin trade tests expect
     * their posts on exactly these two subjects.
     */
    private static final String TAX_DEFINE = "INSERT INTO gl_tax_define (gl_code, tax_gl_code, tax_rate_code, cr_dr_ind, after_treatment)"
            + " VALUES ('6111', '2221', 'FIN', 'C', 'S')";
    /**
     * Callers append a tuple whose rate type, STAMP or FYJ, matches the step under test.
     */
    private static final String RATE = "INSERT INTO gl_tax_rate_define (gl_code, tax_rate, tax_gl_code, tax_rate_type) VALUES ";
    /**
     * In these rows, post_status N with a NULL tax_amt marks a pending contract, and Y marks one
     * that is already posted.
     */
    private static final String STAMP = "INSERT INTO gl_stamp_tax_source (seq_no, reference, branch, ccy, contract_amt, tax_amt, tran_date,"
            + " post_status) VALUES ";

    @BeforeEach
    void data() {
        // The middle date is the run date; 2026-12-31 is both a month end and a year end, which
        // the yearly transfer and the December stamp tax sums rely on.
        systemDates("2026-12-30", "2026-12-31", "2027-01-01");
        // Emptying every table a step here reads or writes keeps rows left by an earlier test out
        // of the counts.
        for (String table : new String[]{"gl_fm_branch", "gl_post", "gl_acct", "gl_transfer_type", "gl_tax_define", "gl_tax_rate_define",
                "gl_tax_adjust_statistics", "bs_gl_tax_pre_post", "bs_gl_tax_pre_post_hist", "bs_gl_post", "bs_gl_post_hist",
                "gl_standard_acct", "gl_flat_plate_param", "gl_flat_plate_tran", "gl_stamp_tax_source", "gl_month_stamp_tax_hist",
                "gl_tax_subject", "bs_gl_tran_hist", "gl_tax_error", "bs_gl_tax_post", "gl_income_tax_hist"}) {
            sql("DELETE FROM " + table);
        }
        // Branch 01 supplies the company C1 and the internal client IC01 that the year end voucher
        // test expects on its posts.
        sql("INSERT INTO gl_fm_branch (branch, accounting_branch_flag, internal_client, company) VALUES ('01', 'Y', 'IC01', 'C1')");
    }

    @Test
    void finTradeStepTransfersTheDueBalancesAndSetsTheNextTransferDate() {
        // A yearly (YR) rule due on the run date moves subject 6111 into 4104; the balance of -500
        // is what gets moved.
        sql("INSERT INTO gl_transfer_type (seq_no, transfer_step, transfer_desc, gl_code, target_gl_code, transfer_freq, transfer_day,"
                        + " next_transfer_date) VALUES ('T1', 'FinTradeStep', 'fin trade', '6111', '4104', 'YR', '31', '2026-12-31')",
                "INSERT INTO gl_acct (branch, ccy, gl_code, actual_bal, company) VALUES ('01', 'CNY', '6111', -500, 'C1')");
        assertEquals(200, runStep("finTradeStep").getStatusCodeValue());
        // The reference is GLCODETRANSFER plus the run date as yyyyMMdd; the -500 is cleared by a
        // debit of 500 on 6111 against a credit of 500 on 4104.
        assertEquals(1, count("gl_post", "reference = 'GLCODETRANSFER20261231' AND gl_code = '6111' AND cr_dr_ind = 'D' AND amount = 500"));
        assertEquals(1, count("gl_post", "reference = 'GLCODETRANSFER20261231' AND gl_code = '4104' AND cr_dr_ind = 'C' AND amount = 500"));
        // With frequency YR the next date moves one year, from 2026-12-31 to 2027-12-31, and the
        // run date is kept as the last transfer date.
        assertEquals(1, count("gl_transfer_type", "next_transfer_date = '2027-12-31' AND last_transfer_date = '2026-12-31'"));
    }

    @Test
    void finTradeTransferShStepPostsTheYearEndVouchersOfTheFourthQuarter() {
        // Only the 2026-Q4 statistic of -100 should become posts; the 2026-Q3 row of 7 proves that
        // older quarters are skipped.
        sql(TAX_DEFINE, "INSERT INTO gl_tax_adjust_statistics VALUES ('2026-Q4', '01', 'CNY', -100), ('2026-Q3', '01', 'CNY', 7)");
        assertEquals(200, runStep("finTradeTransferShStep").getStatusCodeValue());
        // The -100 becomes a debit of 100 on 6111, carrying the branch's company and a trade
        // number starting FIN-YEAR-2026-.
        assertEquals(1, count("gl_post", "gl_code = '6111' AND cr_dr_ind = 'D' AND amount = 100 AND company = 'C1' AND trade_no LIKE 'FIN-YEAR-2026-%'"));
        assertEquals(1, count("gl_post", "gl_code = '2221' AND cr_dr_ind = 'C' AND amount = 100 AND client_no = 'IC01'"));
        assertEquals(2, count("gl_post", "1 = 1"));
    }

    @Test
    void finTradeTransferStepReversesTheTaxOfTheLastQuarterFromTheCurrentAndHistoryTables() {
        // R1 (2026-12-01, current table) and R2 (2026-10-01, history table) fall in the fourth
        // quarter, while R3 (2026-09-30) falls just before it; their tax posts on 2221 are 6, 3
        // and 3.
        sql(TAX_DEFINE, "INSERT INTO gl_acct (branch, ccy, gl_code, actual_bal) VALUES ('01', 'CNY', '2221', -9)",
                "INSERT INTO bs_gl_tax_pre_post (index_id, reference, gl_code, amount, post_date) VALUES (1, 'R1', '6111', 106, '2026-12-01'),"
                        + " (2, 'R3', '6111', 53, '2026-09-30')",
                "INSERT INTO bs_gl_tax_pre_post_hist (index_id, reference, gl_code, amount, post_date) VALUES (3, 'R2', '6111', 53, '2026-10-01')",
                "INSERT INTO bs_gl_post (index_id, reference, branch, ccy, gl_code, cr_dr_ind, amount, seq_no) VALUES"
                        + " (1, 'R1', '01', 'CNY', '2221', 'C', 6, '1'), (2, 'R1', '01', 'CNY', '6111', 'C', 100, '1'),"
                        + " (3, 'R3', '01', 'CNY', '2221', 'C', 3, '1')",
                "INSERT INTO bs_gl_post_hist (index_id, reference, branch, ccy, gl_code, cr_dr_ind, amount, seq_no) VALUES"
                        + " (4, 'R2', '01', 'CNY', '2221', 'C', 3, '1')");
        assertEquals(200, runStep("finTradeTransferStep").getStatusCodeValue());
        // R1 is reversed by its tax of 6, taken from its 2221 post rather than the 106 or the 100:
        // 6111 gets +6 and 2221 gets -6.
        assertEquals(1, count("gl_post", "reference = 'FinTradeReversal_R1' AND gl_code = '6111' AND amount = 6"));
        assertEquals(1, count("gl_post", "reference = 'FinTradeReversal_R1' AND gl_code = '2221' AND amount = -6"));
        // R2 is reversed from the history tables, so both current and history rows are read.
        assertEquals(2, count("gl_post", "reference = 'FinTradeReversal_R2'"));
        // Four posts in all means R3 was left out.
        assertEquals(4, count("gl_post", "1 = 1"));
        // Each reversed pre post is flagged Y in the table it came from, while R3 keeps a NULL
        // flag.
        assertEquals(1, count("bs_gl_tax_pre_post_hist", "year_end_reversal = 'Y'"));
        assertEquals(1, count("bs_gl_tax_pre_post", "year_end_reversal = 'Y' AND reference = 'R1'"));
        assertEquals(1, count("bs_gl_tax_pre_post", "year_end_reversal IS NULL"));
    }

    @ParameterizedTest
    @CsvSource({"flatPlateEodStep, branch, 1901", "flatPlateSecondEodStep, company, 3001"})
    void flatPlateStepsSquareTheCurrencyBalances(String step, String keyField, String flatGlCode) {
        // USD on 1001 holds 100 with nothing against it, while the CNY balances of 700 and -700
        // net to zero; the parameter maps USD to 1901 and settle subject 3001.
        sql("INSERT INTO gl_flat_plate_param (ccy, gl_code, settle_gl_code) VALUES ('USD', '1901', '3001')",
                "INSERT INTO gl_acct (branch, ccy, gl_code, actual_bal, company) VALUES ('01', 'USD', '1001', 100, 'C1'),"
                        + " ('01', 'CNY', '1001', 700, 'C1'), ('01', 'CNY', '2001', -700, 'C1')");
        // With the same data, the branch keyed step is expected to post on gl_code 1901 and the
        // company keyed step on settle_gl_code 3001.
        assertEquals(200, runStep(step, "keyField", keyField).getStatusCodeValue());
        // The open USD 100 is squared by a credit of 100, recorded both as a flat plate
        // transaction and as a post on the run date.
        assertEquals(1, count("gl_flat_plate_tran", "gl_code = '" + flatGlCode + "' AND ccy = 'USD' AND cr_dr_ind = 'C' AND amount = 100"));
        assertEquals(1, count("gl_post", "gl_code = '" + flatGlCode + "' AND cr_dr_ind = 'C' AND amount = 100 AND post_date = '2026-12-31'"));
        // One post in all: the CNY pair, already square, produces none.
        assertEquals(1, count("gl_post", "1 = 1"));
    }

    @Test
    void flatPlateEodStepFailsForACurrencyWithoutFlatPlateParameter() {
        sql("INSERT INTO gl_acct (branch, ccy, gl_code, actual_bal) VALUES ('01', 'JPY', '1001', 100)");
        // JPY has a balance but no gl_flat_plate_param row, so the step fails with FLATPLATE0001
        // and posts nothing.
        assertTrue(runStepError("flatPlateEodStep", "keyField", "branch").contains("FLATPLATE0001"));
        assertEquals(0, count("gl_post", "1 = 1"));
    }

    @Test
    void genStampTaxPostStepPostsTheStampTaxOfThePendingContracts() {
        // S1 is pending on a contract of 100000; S2 is already posted and must be skipped.
        sql(RATE + "('6403', 0.0003, '2241', 'STAMP')", STAMP + "(1, 'S1', '01', 'CNY', 100000, NULL, '2026-12-31', 'N'),"
                + " (2, 'S2', '01', 'CNY', 5000, 9, '2026-12-31', 'Y')");
        assertEquals(200, runStep("genStampTaxPostStep", "keyField", "seq_no").getStatusCodeValue());
        // The tax for S1 is 100000 × 0.0003 = 30, debited to the rate's subject 6403 and credited
        // to its tax subject 2241.
        assertEquals(1, count("gl_post", "reference = 'S1' AND gl_code = '6403' AND cr_dr_ind = 'D' AND amount = 30"));
        assertEquals(1, count("gl_post", "reference = 'S1' AND gl_code = '2241' AND cr_dr_ind = 'C' AND amount = 30"));
        // The source row is marked Y with the computed tax, the same state as S2, which the step
        // skipped.
        assertEquals(1, count("gl_stamp_tax_source", "seq_no = 1 AND post_status = 'Y' AND tax_amt = 30"));
        assertEquals(2, count("gl_post", "1 = 1"));
    }

    @Test
    void genStampTaxPostStepFailsWithoutStampTaxRate() {
        sql(STAMP + "(1, 'S1', '01', 'CNY', 100000, NULL, '2026-12-31', 'N')");
        assertTrue(runStepError("genStampTaxPostStep", "keyField", "seq_no").contains("TAX0001"));
        // When the step fails with TAX0001, the source row stays unposted.
        assertEquals(1, count("gl_stamp_tax_source", "post_status = 'N'"));
    }

    @Test
    void glMonthStampTaxHistStepSumsTheMonthsPostedStampTax() {
        // S1 and S2 are posted in December; S3 is posted but in November, and S4 is in December
        // but still pending.
        sql(STAMP + "(1, 'S1', '01', 'CNY', 100000, 30, '2026-12-05', 'Y'), (2, 'S2', '01', 'CNY', 5000, 2, '2026-12-31', 'Y'),"
                + " (3, 'S3', '01', 'CNY', 5000, 2, '2026-11-30', 'Y'), (4, 'S4', '01', 'CNY', 5000, NULL, '2026-12-31', 'N')");
        assertEquals(200, runStep("glMonthStampTaxHistStep").getStatusCodeValue());
        // Only S1 and S2 count: contracts 100000 + 5000 = 105000 and tax 30 + 2 = 32, under month
        // 202612 and branch 01.
        assertEquals(1, count("gl_month_stamp_tax_hist", "tax_month = '202612' AND branch = '01' AND contract_amt = 105000 AND tax_amt = 32"));
        assertEquals(1, count("gl_month_stamp_tax_hist", "1 = 1"));
    }

    @Test
    void glFyjLoanRecStepSplitsTheTaxOfTheRecoveredNonAccrualIncome() {
        // FYJ rate 0.06 on 6011 with tax subject 2221; branch 02 gets no tax subject row.
        sql(RATE + "('6011', 0.06, '2221', 'FYJ')", "INSERT INTO gl_fm_branch (branch) VALUES ('02')",
                "INSERT INTO gl_tax_subject (branch, ccy, company, client_no, prod_type, base_acct_no, fyj_in_income)"
                        + " VALUES ('01', 'CNY', 'C1', 'CL1', 'LOAN', 'A1', 106)");
        assertEquals(200, runStep("glFyjLoanRecStep", "keyField", "branch", "sharedKey", "branch").getStatusCodeValue());
        // An income of 106 that includes tax at 0.06 splits as 106 − 106 / 1.06 = 6, debited to
        // 6011 for client CL1 and credited to 2221.
        assertEquals(1, count("gl_post", "gl_code = '6011' AND cr_dr_ind = 'D' AND amount = 6 AND client_no = 'CL1'"));
        assertEquals(1, count("gl_post", "gl_code = '2221' AND cr_dr_ind = 'C' AND amount = 6"));
        // The 106 moves from fyj_in_income to fyj_out_income, and the split tax of 6 is kept as
        // pre_tax_amt.
        assertEquals(1, count("gl_tax_subject", "fyj_in_income = 0 AND fyj_out_income = 106 AND pre_tax_amt = 6"));
    }

    @Test
    void preTaxCheckStepRecordsTheTaxedTransactionsWithoutPreTaxRecord() {
        // R1 has a tax percent and a pre post row, R2 has a tax percent but no pre post, and R3
        // has no tax percent.
        sql("INSERT INTO bs_gl_tran_hist (system_id, gl_seq_no, tran_date, reference, tax_percent) VALUES ('RB', '1', '2026-12-31', 'R1', 0.06),"
                        + " ('RB', '2', '2026-12-31', 'R2', 0.06), ('RB', '3', '2026-12-31', 'R3', NULL)",
                "INSERT INTO bs_gl_tax_pre_post (index_id, reference, post_date) VALUES (1, 'R1', '2026-12-31')");
        assertEquals(200, runStep("preTaxCheckStep", "keyField", "gl_seq_no").getStatusCodeValue());
        // Only R2 is recorded, with its percent and transaction date.
        assertEquals(1, count("gl_tax_error", "reference = 'R2' AND tax_percent = 0.06 AND tran_date = '2026-12-31'"));
        assertEquals(1, count("gl_tax_error", "1 = 1"));
    }

    @Test
    void taxIncomeAcrStepSumsTheDaysTaxSplitIncome() {
        // R1 (reversal N) and R2 (reversal NULL) count; R3 is flagged as a reversal.
        sql("INSERT INTO bs_gl_tax_post (index_id, reference, branch, ccy, gl_code, tax_gl_code, cr_dr_ind, amount, tax_amt, post_date,"
                + " reversal) VALUES (1, 'R1', '01', 'CNY', '6011', '2221', 'C', 100, 6, '2026-12-31', 'N'),"
                + " (2, 'R2', '01', 'CNY', '6011', '2221', 'C', 50, 3, '2026-12-31', NULL),"
                + " (3, 'R3', '01', 'CNY', '6011', '2221', 'C', 70, 4, '2026-12-31', 'Y')");
        assertEquals(200, runStep("taxIncomeAcrStep").getStatusCodeValue());
        // Income is 100 + 50 = 150 and tax is 6 + 3 = 9; R3's 70 and 4 are left out.
        assertEquals(1, count("gl_income_tax_hist", "tran_date = '2026-12-31' AND gl_code = '6011' AND income_amt = 150 AND tax_amt = 9"));
    }
}

/*
 * Exercises the amortisation, subject/product/branch change, manual adjustment, COA summary and
 * file output steps, each against rows the test seeds. data() fixes the run date, sets company C1
 * on gl_system, empties every table involved, and seeds two accounting branches, subjects 1001 and
 * 1002, and a ledger post balance of 100 on RB account 1. Each test adds its own rows, runs a step
 * and checks the rows, postings or files it leaves. Some tests then alter a row and run the step
 * again to check the error code it raises.
 */
package com.dalnovex.accounting.job.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalnovex.accounting.job.BatchTestSupport;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Subject and product element changes, amortisation and adjustment steps on run date 2026-12-16. Ledger account 1 of
 * system RB (product B1, amount type PRI) holds 100 on subject 1001.
 */
class SubjectChangeAmortAndAdjustStepsTest extends BatchTestSupport {

    /**
     * Prefix for ledger post balance rows; tests append value tuples in this column order.
     */
    private static final String POST_BAL = "INSERT INTO gl_ledger_post_bal (system_id, acct_internal_key, branch, ccy, busi_prod, amt_type,"
            + " gl_code, prod_type, accounting_status, company, balance) VALUES ";

    @BeforeEach
    void data() {
        systemDates("2026-12-15", "2026-12-16", "2026-12-17");
        // Company C1 matches the company on the seeded ledger row and the amortisation rows.
        sql("UPDATE gl_system SET company = 'C1'");
        for (String table : new String[]{"gl_fm_branch", "gl_subject", "gl_post", "bs_gl_post", "bs_gl_tran_hist", "gl_error_tran_hist",
                "gl_ledger_post_bal", "gl_ledger_acct_bal", "gl_ledger_acct", "gl_ledger_post_bal_detail", "gl_ledger_subject_change",
                "gl_prod_element_change", "gl_prod_subject_change", "gl_branch_change", "amort_accr_info", "amort_hist",
                "gl_prod_accounting", "gl_company", "gl_error_account_post_info", "gl_error_account_post_detail", "gl_tax_rate_define",
                "bs_gl_tax_post", "gl_parameter", "gl_acct", "gl_coa_balance_summary", "gl_coa_balance_summary_hist",
                "gl_coa_accrual_summary", "gl_unload_data_def", "gl_file_define", "gl_subject_change"}) {
            sql("DELETE FROM " + table);
        }
        sql("INSERT INTO gl_fm_branch (branch, accounting_branch_flag) VALUES ('01', 'Y'), ('04', 'Y')",
                "INSERT INTO gl_subject (subject_code, gl_type) VALUES ('1001', 'I'), ('1002', 'I')",
                POST_BAL + "('RB', 1, '01', 'CNY', 'B1', 'PRI', '1001', 'P1', 'ZHC', 'C1', 100)");
    }

    @Test
    void amortAccrInfoAccrStepAccruesTheDueAmortisationsAndPostsThem() {
        // Template for amortisation rows; the three cases differ only in item and next deal date.
        String info = "INSERT INTO amort_accr_info (reference, amort_id, branch, company, currency, ie_item, ie_type, amort_start, amort_end,"
                + " amort_fre, amort_day, day_accr_amount, sum_accr_amount, next_deal_date, amort_status) VALUES ";
        // AMZ maps to expense 6601 and settlement 1801 for all statuses. A1 is due today, A2 uses
        // item NONE, which has no accounting rule, and A3 is due tomorrow.
        sql("INSERT INTO gl_company (company, cny_business_unit) VALUES ('C1', 'BU1')",
                "INSERT INTO gl_prod_accounting (prod_type, accounting_status, gl_code, settle_gl_code) VALUES ('AMZ', 'ALL', '6601', '1801')",
                info + "('A1', 'AM1', '01', 'C1', 'CNY', 'AMZ', 'EXP', '2026-12-01', '2027-01-31', 'MN', 16, 10, 620, '2026-12-16', '0'),"
                        + " ('A2', 'AM2', '01', 'C1', 'CNY', 'NONE', 'EXP', '2026-12-01', '2027-01-31', 'MN', 16, 10, 620, '2026-12-16', '0'),"
                        + " ('A3', 'AM3', '01', 'C1', 'CNY', 'AMZ', 'EXP', '2026-12-01', '2027-01-31', 'MN', 16, 10, 620, '2026-12-17', '0')");
        assertEquals(200, runStep("AmortAccrInfoAccrStep").getStatusCodeValue());
        // 150 is 15 days at 10 a day (2026-12-01 through 2026-12-15); the monthly MN cycle moves
        // the next deal date to 2027-01-16.
        assertEquals(1, count("amort_accr_info", "reference = 'A1' AND amort_status = '1' AND accrued_amount = 150"
                + " AND last_deal_date = '2026-12-16' AND next_deal_date = '2027-01-16'"));
        // The remainder is sum_accr_amount 620 − 150 = 470.
        assertEquals(1, count("amort_hist", "reference = 'A1' AND amort_acr_amount = 150 AND rem_amount = 470"));
        // The accrual is booked as a 6601 debit and a 1801 credit under C1's CNY unit BU1.
        assertEquals(1, count("bs_gl_post", "gl_code = '6601' AND cr_dr_ind = 'D' AND amount = 150 AND business_unit = 'BU1'"));
        assertEquals(1, count("bs_gl_post", "gl_code = '1801' AND cr_dr_ind = 'C' AND amount = 150"));
        // The run also leaves one transaction history flagged 'F' and one error row.
        assertEquals(1, count("bs_gl_tran_hist", "post_flag = 'F'"));
        assertEquals(1, count("gl_error_tran_hist", "1 = 1"));
        // A3 is not due until 2026-12-17, so it gets no history.
        assertEquals(0, count("amort_hist", "reference = 'A3'"));
    }

    @ParameterizedTest
    @ValueSource(strings = {"dayEndAmortStep", "amortizeProcessStep"})
    void amortisationStepsAccrueTheDueAmortisations(String step) {
        // A daily plan from 2026-12-15 to 2026-12-16 totalling 20 that ends on the run date.
        sql("INSERT INTO gl_prod_accounting (prod_type, accounting_status, gl_code, settle_gl_code) VALUES ('AMZ', 'ALL', '6601', '1801')",
                "INSERT INTO amort_accr_info (reference, amort_id, branch, currency, ie_item, amort_start, amort_end, amort_fre,"
                        + " day_accr_amount, sum_accr_amount, next_deal_date, amort_status) VALUES"
                        + " ('A1', 'AM1', '01', 'CNY', 'AMZ', '2026-12-15', '2026-12-16', 'DL', 10, 20, '2026-12-16', '1')");
        assertEquals(200, runStep(step).getStatusCodeValue());
        // The whole remaining 20 is accrued, the status moves from '1' to '2', and both legs are
        // booked at 20.
        assertEquals(1, count("amort_hist", "reference = 'A1' AND amort_acr_amount = 20"));
        assertEquals(1, count("amort_accr_info", "amort_status = '2'"));
        assertEquals(2, count("bs_gl_post", "amount = 20"));
    }

    @Test
    void glLedgerBranchChangeByLedgerStepMovesTheBalancesToTheNewBranch() {
        // Branch 04 merges into 01 with effect from the next run date; accounts 2 (50) and 1 (30)
        // are on 04.
        sql("INSERT INTO gl_branch_change (amend_seq_no, branch_change_type, old_branch, new_branch, effect_date, adjust_flag)"
                        + " VALUES ('1', 'branch', '04', '01', '2026-12-17', 'N')",
                POST_BAL + "('RB', 2, '04', 'CNY', 'B1', 'PRI', '1001', 'P1', 'ZHC', 'C1', 50), ('RB', 1, '04', 'CNY', 'B1', 'PRI', '1001', 'P1',"
                        + " 'ZHC', 'C1', 30)");
        assertEquals(200, runStep("glLedgerBranchChangeByLedgerStep", "keyField", "acct_internal_key", "sharedKey", "branch")
                .getStatusCodeValue());
        // Account 1's 30 joins its existing 100 on branch 01 (130), account 2's 50 moves over, and
        // 04 is left empty.
        assertEquals(1, count("gl_ledger_post_bal", "acct_internal_key = 1 AND branch = '01' AND balance = 130"));
        assertEquals(1, count("gl_ledger_post_bal", "acct_internal_key = 2 AND branch = '01' AND balance = 50"));
        assertEquals(0, count("gl_ledger_post_bal", "branch = '04'"));
    }

    @Test
    void glLedgerSubjectChangeByLedgerStepTransfersTheBalanceToTheTargetSubject() {
        // Moves account 1's balance from subject 1001 to 1002 on the run date.
        sql("INSERT INTO gl_ledger_subject_change (gl_index_id, system_id, acct_internal_key, branch, ccy, busi_prod, amt_type,"
                + " accounting_status, source_subject_code, target_subject_code, effect_date, status) VALUES (1, 'RB', 1, '01', 'CNY', 'B1',"
                + " 'PRI', 'ZHC', '1001', '1002', '2026-12-16', 'N')");
        assertEquals(200, runStep("glLedgerSubjectChangeByLedgerStep", "keyField", "gl_index_id").getStatusCodeValue());
        // The transfer is booked with negative amounts: −100 debit on 1001 and −100 credit on
        // 1002.
        assertEquals(1, count("gl_post", "gl_code = '1001' AND cr_dr_ind = 'D' AND amount = -100 AND acct_internal_key = 1"));
        assertEquals(1, count("gl_post", "gl_code = '1002' AND cr_dr_ind = 'C' AND amount = -100"));
        assertEquals(2, count("gl_ledger_post_bal_detail", "status = 'O' AND ABS(amount) = 100"));
        assertEquals(1, count("gl_ledger_subject_change", "status = 'Y'"));
        // After resetting to pending with a target absent from gl_subject, the rerun fails with
        // ENGINE0010.
        sql("UPDATE gl_ledger_subject_change SET status = 'N', target_subject_code = '9999'");
        assertTrue(runStepError("glLedgerSubjectChangeByLedgerStep", "keyField", "gl_index_id").startsWith("ENGINE0010"));
    }

    @Test
    void prodElementChangeStepsRecordTheSubjectChangesOfTheChangedProducts() {
        // A pending ('A') change for product B1. The account balance now shows type P2 on 1002,
        // while the seeded post balance is P1 on 1001.
        sql("INSERT INTO gl_prod_element_change (gl_index_id, system_id, busi_prod, effect_date, status) VALUES (1, 'RB', 'B1', '2026-12-16', 'A')",
                "INSERT INTO gl_ledger_acct_bal (system_id, acct_internal_key, amt_type, branch, ccy, busi_prod, prod_type, accounting_status,"
                        + " gl_code, balance, amt_type_exp) VALUES ('RB', 1, 'PRI', '01', 'CNY', 'B1', 'P2', 'ZHC', '1002', 100, 'E1')");
        assertEquals(200, runStep("glProdElementChangeStep", "keyField", "acct_internal_key").getStatusCodeValue());
        // The difference is recorded as an amend_type 2 change from 1001 to 1002, P1 to P2, not
        // yet processed (pet_flag N).
        assertEquals(1, count("gl_prod_subject_change", "amend_type = '2' AND source_subject_code = '1001' AND target_subject_code = '1002'"
                + " AND prod_type = 'P1' AND new_prod_type = 'P2' AND pet_flag = 'N' AND amt_type_exp = 'E1'"));
        assertEquals(200, runStep("glProdElementChangeByBusiStep", "keyField", "acct_internal_key").getStatusCodeValue());
        // The next step turns it into a pending ledger subject change for account 1 on the run
        // date and closes the element change.
        assertEquals(1, count("gl_ledger_subject_change", "acct_internal_key = 1 AND source_subject_code = '1001' AND target_subject_code = '1002'"
                + " AND status = 'N' AND effect_date = '2026-12-16'"));
        assertEquals(1, count("gl_prod_element_change", "status = 'Y'"));
        // With no 'A' changes left, a rerun finds nothing.
        assertEquals(0, runStep("glProdElementChangeStep", "keyField", "acct_internal_key").getBody().size());
    }

    @Test
    void glProdElementChangeByBusiStepComparesEveryChunkWithThePendingChanges() {
        // Both B1 accounts (keys 1 and 2) now map to 1002 while their post balances are still on
        // 1001.
        sql("INSERT INTO gl_prod_element_change (gl_index_id, system_id, busi_prod, effect_date, status) VALUES (1, 'RB', 'B1', '2026-12-16', 'A')",
                POST_BAL + "('RB', 2, '01', 'CNY', 'B1', 'PRI', '1001', 'P1', 'ZHC', 'C1', 50)",
                "INSERT INTO gl_ledger_acct_bal (system_id, acct_internal_key, amt_type, branch, ccy, busi_prod, accounting_status, gl_code, balance)"
                        + " VALUES ('RB', 1, 'PRI', '01', 'CNY', 'B1', 'ZHC', '1002', 100), ('RB', 2, 'PRI', '01', 'CNY', 'B1', 'ZHC', '1002', 50)");
        // segmentSize 1 puts each account in its own chunk, and each chunk must still see the
        // pending change; it is closed only once.
        runStep("glProdElementChangeByBusiStep", "keyField", "acct_internal_key", "segmentSize", "1");
        assertEquals(2, count("gl_ledger_subject_change", "source_subject_code = '1001' AND target_subject_code = '1002'"));
        assertEquals(1, count("gl_prod_element_change", "status = 'Y'"));
    }

    @Test
    void glProdSubjectChangeByProdStepRaisesAnElementChangeForEachProductOfTheType() {
        // S1 is effective today and S2 tomorrow; both RB accounts belong to product B1 of type P1.
        sql("INSERT INTO gl_prod_subject_change (amend_seq_no, amend_type, prod_type, effect_date, pet_flag) VALUES"
                        + " ('S1', '1', 'P1', '2026-12-16', 'N'), ('S2', '1', 'P1', '2026-12-17', 'N')",
                "INSERT INTO gl_ledger_acct (system_id, acct_internal_key, busi_prod, prod_type) VALUES ('RB', 1, 'B1', 'P1'), ('RB', 2, 'B1', 'P1')");
        assertEquals(200, runStep("glProdSubjectChangeByProdStep").getStatusCodeValue());
        // Two accounts of the same product raise one element change, and only S1 is processed.
        assertEquals(1, count("gl_prod_element_change", "system_id = 'RB' AND busi_prod = 'B1' AND status = 'A' AND effect_date = '2026-12-16'"));
        assertEquals(1, count("gl_prod_subject_change", "amend_seq_no = 'S1' AND pet_flag = 'Y'"));
        assertEquals(1, count("gl_prod_subject_change", "amend_seq_no = 'S2' AND pet_flag = 'N'"));
    }

    @Test
    void glErrorAccountPostStepPostsTheCheckedAdjustmentsWithTheirTax() {
        String detail = "INSERT INTO gl_error_account_post_detail (record_id, seq_no, branch, ccy, gl_code, cr_dr_ind, amount) VALUES ";
        // R1 and R2 have status B and R3 has status A; all three are unprocessed. Subject 6001
        // carries 6% tax into 2221.
        sql("INSERT INTO gl_error_account_post_info (record_id, run_date, status, deal_status, business_unit, record_desc) VALUES"
                        + " ('R1', '2026-12-16', 'B', 'N', 'BU1', ''), ('R2', '2026-12-16', 'B', 'N', 'BU1', ''), ('R3', '2026-12-16', 'A', 'N', 'BU1', '')",
                "INSERT INTO gl_tax_rate_define (gl_code, tax_rate, tax_gl_code) VALUES ('6001', 0.06, '2221')",
                detail + "('R1', '1', '01', 'CNY', '6001', 'C', 106), ('R1', '2', '01', 'CNY', '1001', 'D', 106),"
                        + " ('R2', '1', '01', 'CNY', '6001', 'C', NULL), ('R3', '1', '01', 'CNY', '1001', 'D', 5)");
        assertEquals(200, runStep("glErrorAccountPostStep").getStatusCodeValue());
        // R1's 106 credit splits into net 106 / 1.06 = 100 on 6001 and tax 6 on 2221, plus the 106
        // on 1001: three entries in all.
        assertEquals(1, count("bs_gl_post", "gl_code = '6001' AND cr_dr_ind = 'C' AND amount = 100 AND business_unit = 'BU1' AND system_id = 'GLS'"));
        assertEquals(1, count("bs_gl_post", "gl_code = '2221' AND amount = 6"));
        assertEquals(3, count("bs_gl_post", "1 = 1"));
        assertEquals(1, count("bs_gl_tax_post", "gl_code = '6001' AND tax_amt = 6"));
        assertEquals(1, count("gl_error_account_post_info", "record_id = 'R1' AND deal_status = 'S'"));
        // R2's null amount fails it with an exception text; R3, in status A, stays untouched.
        assertEquals(1, count("gl_error_account_post_info", "record_id = 'R2' AND deal_status = 'F' AND record_desc LIKE '%Exception%'"));
        assertEquals(1, count("gl_error_account_post_info", "record_id = 'R3' AND deal_status = 'N'"));
    }

    @Test
    void coaSummaryStepsSumTheBalancesAndTheDaysAmounts() {
        // Balances 100 + 50 on 1001; day entries 30 D and 10 C, plus a 99 D from the day before.
        sql("INSERT INTO gl_acct (internal_key, branch, ccy, gl_code, actual_bal, dr_actual_bal, cr_actual_bal) VALUES"
                        + " (1, '01', 'CNY', '1001', 100, 100, 0), (2, '01', 'CNY', '1001', 50, 50, 0)",
                "INSERT INTO gl_post (index_id, branch, ccy, gl_code, cr_dr_ind, amount, post_date) VALUES"
                        + " (1, '01', 'CNY', '1001', 'D', 30, '2026-12-16'), (2, '01', 'CNY', '1001', 'C', 10, '2026-12-16'),"
                        + " (3, '01', 'CNY', '1001', 'D', 99, '2026-12-15')");
        assertEquals(200, runStep("coaBalanceSummaryProcessStep").getStatusCodeValue());
        assertEquals(200, runStep("coaAccrualSummaryProcessStep").getStatusCodeValue());
        assertEquals(200, runStep("backupBalanceSummaryStep").getStatusCodeValue());
        assertEquals(1, count("gl_coa_balance_summary", "tran_date = '2026-12-16' AND gl_code = '1001' AND actual_bal = 150 AND dr_actual_bal = 150"));
        // Only run-date entries count, so the 99 from 2026-12-15 is left out.
        assertEquals(1, count("gl_coa_accrual_summary", "tran_date = '2026-12-16' AND dr_amt = 30 AND cr_amt = 10"));
        assertEquals(1, count("gl_coa_balance_summary_hist", "tran_date = '2026-12-16' AND actual_bal = 150"));
        // Rerunning the balance summary still leaves one row, so it replaces the day's row rather
        // than appending.
        runStep("coaBalanceSummaryProcessStep");
        assertEquals(1, count("gl_coa_balance_summary", "1 = 1"));
    }

    @Test
    void unloadingNumStepWritesTheSummariesOfTheLastRunDate() throws Exception {
        // An absolute root; the end of the test shows a relative file_path makes the step fail.
        String root = new File("target/gl-unload").getAbsolutePath();
        // History rows exist for both dates. The DETAIL definition names two tables separated by a
        // comma, and each gets its own file.
        sql("INSERT INTO gl_coa_balance_summary_hist VALUES ('2026-12-15', '01', 'CNY', '1001', 150, 0, 150), ('2026-12-16', '01', 'CNY', '1001', 1, 0, 1)",
                "INSERT INTO gl_coa_accrual_summary VALUES ('2026-12-15', '01', 'CNY', '1001', 30, 10)",
                "INSERT INTO gl_unload_data_def (summary_dimension, file_type, table_name, file_path) VALUES ('BRANCH', 'SUM',"
                        + " 'gl_coa_balance_summary_hist', '" + root + "'), ('BRANCH', 'DETAIL', 'gl_coa_accrual_summary,gl_coa_balance_summary_hist', '" + root + "')");
        assertEquals(200, runStep("unloadingNumStep").getStatusCodeValue());
        // Files land under root/BRANCH/<table>/<date>/<table>_<date>.txt for the last run date,
        // 20261215, and only that date's rows are written.
        String dir = root + "/BRANCH/%s/20261215/%s_20261215.txt";
        assertEquals(List.of("20261215|01|CNY|1001|30.00|10.00"), Files.readAllLines(Paths.get(String.format(dir, "gl_coa_accrual_summary", "gl_coa_accrual_summary"))));
        assertEquals(List.of("20261215|01|CNY|1001|150.00|0.00|150.00"),
                Files.readAllLines(Paths.get(String.format(dir, "gl_coa_balance_summary_hist", "gl_coa_balance_summary_hist"))));
        // With the path relative, the step is expected to fail with COASUMMARY0015.
        sql("UPDATE gl_unload_data_def SET file_path = 'target/gl-unload'");
        assertTrue(runStepError("unloadingNumStep").startsWith("COASUMMARY0015"));
    }

    @Test
    void voucherInfoFileTakeOutStepWritesTheDaysEntries() throws Exception {
        // Without a gl_file_define row the step fails with FILETAKEOUT0015.
        assertTrue(runStepError("voucherInfoFileTakeOutStep").startsWith("FILETAKEOUT0015"));
        sql("INSERT INTO gl_file_define (system_id, file_type, busi_type, busi_file_type, in_out, outside_path_format, outside_name_format)"
                        + " VALUES ('GL', 'EOD', 'VOUCHER_INFO', 'DETAIL', 'OUT', 'target/gl-voucher/*DATE*', 'voucher_*DATE*.txt')",
                "INSERT INTO gl_post (index_id, reference, branch, ccy, gl_code, cr_dr_ind, amount, post_date) VALUES"
                        + " (1, 'R1', '01', 'CNY', '1001', 'D', 30, '2026-12-16'), (2, 'R1', '01', 'CNY', '2001', 'C', 30, '2026-12-16'),"
                        + " (3, 'R0', '01', 'CNY', '1001', 'D', 9, '2026-12-15')");
        assertEquals(200, runStep("voucherInfoFileTakeOutStep").getStatusCodeValue());
        // Only the two run-date entries are written, with amounts to two decimals, a yyyyMMdd date
        // and a trailing separator.
        assertEquals(List.of("1|R1|01|CNY|1001|D|30.00|20261216|", "2|R1|01|CNY|2001|C|30.00|20261216|"),
                Files.readAllLines(Paths.get("target/gl-voucher/20261216/voucher_20261216.txt")));
    }

    @Test
    void subjectChangeStepTransfersTheOldSubjectsBalances() {
        // With no subject changes the step still succeeds and posts nothing.
        assertEquals(200, runStep("subjectChangeStep").getStatusCodeValue());
        // 1001 moves to 1002 today and to 1003 tomorrow. The accounts hold 100, 0 and −40.
        sql("INSERT INTO gl_subject_change (gl_index_id, old_subject_code, new_subject_code, effect_date, status) VALUES"
                        + " (1, '1001', '1002', '2026-12-16', 'N'), (2, '1001', '1003', '2026-12-17', 'N')",
                "INSERT INTO gl_acct (internal_key, branch, ccy, gl_code, actual_bal) VALUES (1, '01', 'CNY', '1001', 100), (2, '01', 'CNY', '1001', 0),"
                        + " (3, '01', 'CNY', '1001', -40)");
        assertEquals(200, runStep("subjectChangeStep").getStatusCodeValue());
        // 100 becomes a 1001 credit plus a 1002 debit, −40 becomes a 1002 credit of 40 with its
        // 1001 counterpart, and the zero account posts nothing: four entries.
        assertEquals(1, count("gl_post", "gl_code = '1001' AND cr_dr_ind = 'C' AND amount = 100"));
        assertEquals(1, count("gl_post", "gl_code = '1002' AND cr_dr_ind = 'D' AND amount = 100"));
        assertEquals(1, count("gl_post", "gl_code = '1002' AND cr_dr_ind = 'C' AND amount = 40"));
        assertEquals(4, count("gl_post", "1 = 1"));
        // Only today's change is marked done; tomorrow's stays pending.
        assertEquals(1, count("gl_subject_change", "gl_index_id = 1 AND status = 'Y'"));
        assertEquals(1, count("gl_subject_change", "gl_index_id = 2 AND status = 'N'"));
    }
}

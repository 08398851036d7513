/*
 * Runs the subject-amount file intake, subject total check and ledger balance steps against seeded
 * tables and exchange files, and checks the rows and files they leave. data() fixes the run date,
 * empties the tables involved, seeds one accounting branch, subjects 1001 and 1002 kept by CBS
 * plus 6011 kept by none, and one source system, then creates CBS's folder. files() writes a
 * detail file and a summary file naming it, which the file-check steps are expected to match
 * against bs_file_check rows. The day-file test walks the whole order: file check, pre-deal
 * clearing, source access, then booking. The other tests start from rows seeded in the
 * intermediate tables.
 */
package com.dalnovex.accounting.job.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalnovex.accounting.job.BatchTestSupport;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * Subject amount, subject total check and ledger balance steps on run date 2026-12-16 (year end 2026-12-31 where said).
 * Branch 01 is an accounting branch; subjects 1001 and 1002 are kept by system CBS, 6011 by none.
 */
class SubjectAmountAndLedgerBalanceStepsTest extends BatchTestSupport {

    /**
     * Prefix for bs_file_check rows; each test appends its own value tuples, with file names
     * carrying a *DATE* placeholder.
     */
    private static final String FILE_CHECK = "INSERT INTO bs_file_check (seq_no, system_id, file_type, file_name, end_flag, ok_flag, tran_date)"
            + " VALUES ";
    /**
     * Relative to the working directory; the tests expect the CBS steps to read their files from
     * this folder.
     */
    private static final Path CBS = Paths.get("target/gl-remote/CBS");

    @BeforeEach
    void data() throws Exception {
        systemDates("2026-12-15", "2026-12-16", "2026-12-17");
        for (String table : new String[]{"bs_file_check", "gl_subject_amount_source", "gl_subject_amount_error", "bs_gl_post", "gl_post",
                "gl_source_system_def", "gl_fm_branch", "gl_subject", "gl_acct", "gl_file_define", "bs_file_check_detail_out",
                "bs_subject_balance_source", "bs_subject_balance_check", "gl_subject_total_check", "gl_ledger_acct_bal", "gl_ledger_post_bal",
                "gl_ledger_total_check", "gl_total_check", "gl_prod_mult_group_bal", "gl_prod_acct_bal", "gl_prod_acct_bal_hist"}) {
            sql("DELETE FROM " + table);
        }
        sql("INSERT INTO gl_fm_branch (branch, accounting_branch_flag) VALUES ('01', 'Y')",
                "INSERT INTO gl_subject (subject_code, system_id) VALUES ('1001', 'CBS'), ('1002', 'CBS'), ('6011', NULL)",
                "INSERT INTO gl_source_system_def (system_id) VALUES ('CBS')");
        // Created before any files() call so writing works on a fresh build; it is a no-op when
        // the folder already exists.
        Files.createDirectories(CBS);
    }

    /** A detail file and its summary file (detail name|rows|size) in CBS's exchange folder. */
    private static void files(String detail, String sum, String... lines) throws Exception {
        Files.write(CBS.resolve(detail), Arrays.asList(lines));
        // The row count comes from the lines written, e.g. 3 for the day-file test.
        Files.write(CBS.resolve(sum), List.of(detail + "|" + lines.length + "|0"));
    }

    @Test
    void subjectAmountDayFilesAreCheckedClearedReadAndBooked() throws Exception {
        // Three detail rows; the third is on branch 99, which gl_fm_branch does not hold.
        files("SA_D_20261216.txt", "SA_DS_20261216.txt", "T24|01|CNY|1001|D|100|", "T24|01|CNY|6011|C|100|", "T24|99|CNY|1001|D|5|");
        // The summary row is already checked (ok_flag 'Y') and the detail row is not; the stale
        // source row and stale day-narrative entry are there for the pre-deal step to clear.
        sql(FILE_CHECK + "('1', 'CBS', 'SUBJECT_AMOUNT_DAY_SUM', 'SA_DS_*DATE*', 'N', 'Y', '2026-12-16'),"
                        + " ('2', 'CBS', 'SUBJECT_AMOUNT_DAY', 'SA_D_*DATE*', 'N', 'N', '2026-12-16')",
                "INSERT INTO gl_subject_amount_source (fund_code, file_deal_flag, access_date) VALUES ('T24', 'DAY', '2026-12-16')",
                "INSERT INTO bs_gl_post (index_id, system_id, narrative, post_date) VALUES (1, 'T24', 'SUBJECT_AMOUNT_ACCESS_EOD_day', '2026-12-16')");
        assertEquals(200, runStep("subjectAmountFileCheckStep", "systemId", "CBS").getStatusCodeValue());
        // The check marks the detail row ok and records the 3 rows stated in the summary file.
        assertEquals(1, count("bs_file_check", "seq_no = '2' AND ok_flag = 'Y' AND num = 3"));
        assertEquals(200, runStep("subjectAmountFileAccessPreDealStep").getStatusCodeValue());
        // Pre-deal clears both the earlier load and its bookings, so both tables are empty before
        // the new read.
        assertEquals(0, count("gl_subject_amount_source", "1 = 1") + count("bs_gl_post", "1 = 1"));
        assertEquals(1, runStep("subjectAmountSourceAccessStep", "systemId", "CBS").getBody().size());
        // All three file rows land in the source table, including the one on the unknown branch.
        assertEquals(3, count("gl_subject_amount_source", "fund_code = 'T24' AND file_deal_flag = 'DAY' AND access_date = '2026-12-16'"));
        assertEquals(200, runStep("subjectAmountDetailConsolidatedAccountStep", "keyField", "index_id").getStatusCodeValue());
        // The two rows on branch 01 are booked as open entries under the day narrative and run
        // date.
        assertEquals(1, count("bs_gl_post", "system_id = 'T24' AND gl_code = '1001' AND cr_dr_ind = 'D' AND amount = 100 AND status = 'O'"
                + " AND narrative = 'SUBJECT_AMOUNT_ACCESS_EOD_day' AND post_date = '2026-12-16'"));
        assertEquals(2, count("bs_gl_post", "1 = 1"));
        // The branch-99 row is kept out of bs_gl_post and logged with an ENTRY0003 error.
        assertEquals(1, count("gl_subject_amount_error", "fund_code = 'T24' AND branch = '99' AND error_desc LIKE 'ENTRY0003%'"));
        // Both file-check rows end with end_flag 'E' in this day flow.
        assertEquals(2, count("bs_file_check", "end_flag = 'E'"));
    }

    @ParameterizedTest
    @CsvSource({"Tax, TAX, tax", "After, AFTER, after"})
    void yearEndSubjectAmountFilesAreCheckedReadAndBooked(String step, String flag, String narrative) throws Exception {
        // The run date moves to year end because these files carry 20261231 in their names.
        systemDates("2026-12-30", "2026-12-31", "2027-01-01");
        files("SA_" + flag + "_20261231.txt", "SA_S_20261231.txt", "T24|01|CNY|1001|D|7|", "T24|01|CNY|6011|C|7|");
        sql(FILE_CHECK + "('1', 'CBS', 'SUBJECT_AMOUNT_" + flag + "_SUM', 'SA_S_*DATE*', 'N', 'Y', '2026-12-31'),"
                + " ('2', 'CBS', 'SUBJECT_AMOUNT_" + flag + "', 'SA_" + flag + "_*DATE*', 'N', 'N', '2026-12-31')");
        // Step names are built from the case prefix, e.g. subjectAmountTaxFileCheckStep.
        assertEquals(200, runStep("subjectAmount" + step + "FileCheckStep").getStatusCodeValue());
        assertEquals(1, runStep("subjectAmount" + step + "SourceAccessStep").getBody().size());
        assertEquals(2, count("gl_subject_amount_source", "file_deal_flag = '" + flag + "' AND fund_code = 'T24'"));
        assertEquals(200, runStep("subjectAmount" + step + "DetailConsolidatedAccountStep", "keyField", "index_id").getStatusCodeValue());
        assertEquals(2, count("bs_gl_post", "system_id = 'T24' AND amount = 7 AND narrative = 'SUBJECT_AMOUNT_ACCESS_EOD_" + narrative + "'"));
        // In these year-end flows both file-check rows end with 'I'.
        assertEquals(2, count("bs_file_check", "end_flag = 'I'"));
    }

    @Test
    void taxSubjectAmountsAreBookedOnlyAtQuarterEndAndClearedBeforeTheirNextLoad() {
        // A checked TAX file row, one TAX and one DAY source row, and a stale tax booking.
        sql(FILE_CHECK + "('2', 'FMS', 'SUBJECT_AMOUNT_TAX', 'T', 'N', 'Y', '2026-12-16')",
                "INSERT INTO gl_subject_amount_source (fund_code, branch, ccy, gl_code, cr_dr_ind, amount, file_deal_flag, access_date)"
                        + " VALUES ('FIN', '01', 'CNY', '1001', 'D', 1, 'TAX', '2026-12-16'), ('FIN', '01', 'CNY', '1001', 'D', 1, 'DAY', '2026-12-16')",
                "INSERT INTO bs_gl_post (index_id, system_id, narrative, post_date) VALUES (1, 'FIN', 'SUBJECT_AMOUNT_ACCESS_EOD_tax', '2026-12-16')");
        // On 2026-12-16, which is not a quarter end, the tax booking step is expected to return
        // nothing and book nothing new.
        assertEquals(0, runStep("subjectAmountTaxDetailConsolidatedAccountStep", "keyField", "index_id").getBody().size());
        assertEquals(0, count("bs_gl_post", "narrative <> 'SUBJECT_AMOUNT_ACCESS_EOD_tax'"));
        assertEquals(200, runStep("subjectAmountTaxFileAccessPreDealStep").getStatusCodeValue());
        assertEquals(1, count("gl_subject_amount_source", "file_deal_flag = 'DAY'"));
        // Pre-deal removes only the TAX source rows and the tax bookings; the DAY row stays.
        assertEquals(0, count("gl_subject_amount_source", "file_deal_flag = 'TAX'") + count("bs_gl_post", "1 = 1"));
    }

    @Test
    void consolidationFailsWithoutSourceSystems() {
        // With no source system left, consolidation is expected to fail with FILEACCESS0008.
        sql("DELETE FROM gl_source_system_def");
        assertTrue(runStepError("subjectAmountDetailConsolidatedAccountStep", "keyField", "index_id").contains("FILEACCESS0008"));
    }

    @Test
    void subjectTotalCheckFilesAreReadAndComparedWithTheLedgerBranchByBranch() throws Exception {
        // One CBS row for 01/1001 of 100 and one row with no system on branch BOSSTP of 7.
        files("STCD_20261216.txt", "STCS_20261216.txt", "CBS|01|CNY|1001|||||100|", "|BOSSTP|CNY|1001|||||7|");
        // Ledger accounts: 1001 is 60 + 40 = 100, 1002 is 50, and 6011 is 9 but belongs to no
        // system.
        sql(FILE_CHECK + "('1', 'CBS', 'SUBJECT_TOTAL_CHECK_SUM', 'STCS_*DATE*', 'N', 'Y', '2026-12-16'),"
                        + " ('2', 'CBS', 'SUBJECT_TOTAL_CHECK', 'STCD_*DATE*', 'N', 'N', '2026-12-16')",
                "INSERT INTO gl_acct (branch, ccy, gl_code, actual_bal) VALUES ('01', 'CNY', '1001', 60), ('01', 'CNY', '1001', 40),"
                        + " ('01', 'CNY', '1002', 50), ('01', 'CNY', '6011', 9)");
        assertEquals(200, runStep("subjectTotalCheckFileCheckStep").getStatusCodeValue());
        assertEquals(200, runStep("subjectTotalCheckDetailFileDealStep").getStatusCodeValue());
        assertEquals(2, count("bs_subject_balance_source", "system_id = 'CBS' AND tran_date = '2026-12-16'"));
        assertEquals(1, count("bs_file_check", "seq_no = '2' AND end_flag = 'I'"));
        assertEquals(2, runStep("subjectTotalCheckStep", "keyField", "branch").getBody().size());
        assertEquals(1, count("gl_subject_total_check", "branch = '01' AND gl_code = '1001' AND gl_balance = 100 AND equal_flag = 'Y'"));
        // 1001 matches 100 = 100; 1002 has ledger 50 and no source, so diff 50 − 0 = 50 and it is
        // unequal.
        assertEquals(1, count("gl_subject_total_check", "branch = '01' AND gl_code = '1002' AND diff_amount = 50 AND equal_flag = 'N'"));
        // BOSSTP has source 7 and no ledger, so diff is 0 − 7 = −7; diff_amount is ledger minus
        // source.
        assertEquals(1, count("gl_subject_total_check", "branch = 'BOSSTP' AND source_balance = 7 AND diff_amount = -7"));
        // Three check rows in all, because 6011 has no system and is not compared.
        assertEquals(3, count("gl_subject_total_check", "check_date = '2026-12-16' AND system_id = 'CBS'"));
    }

    @Test
    void glPostAcctCheckStepComparesTheSystemsSubjectBalancesWithTheLedgers() {
        // Existing check rows: 01/1001 with ledger 0 and 02/1001 with ac and ledger both 5, each
        // marked unequal.
        String check = "INSERT INTO bs_subject_balance_check (system_id, branch, ccy, gl_code, record_date, ac_ledger_bal, ac_last_ledger_bal,"
                + " ledger_bal, equal_flag) VALUES ";
        // The file-check row for this system is already done ('I', 'Y'); the source rows give 1001
        // = 100 and 1002 = 30.
        sql(FILE_CHECK + "('1', 'CBS', 'EOD_GL_POST_ACCT_BAL', 'P', 'I', 'Y', '2026-12-16')",
                "INSERT INTO bs_subject_balance_source (system_id, branch, ccy, gl_code, ledger_bal, tran_date) VALUES"
                        + " ('CBS', '01', 'CNY', '1001', 100, '2026-12-16'), ('CBS', '01', 'CNY', '1002', 30, '2026-12-16')",
                check + "('CBS', '01', 'CNY', '1001', '2026-12-16', 100, 0, 0, 'N'), ('CBS', '02', 'CNY', '1001', '2026-12-16', 5, 0, 5, 'N')");
        assertEquals(200, runStep("glPostAcctCheckStep", "systemId", "CBS").getStatusCodeValue());
        // The existing row takes ledger 100 from the source and now equals its ac_ledger_bal of
        // 100.
        assertEquals(1, count("bs_subject_balance_check", "branch = '01' AND gl_code = '1001' AND ledger_bal = 100 AND equal_flag = 'Y'"));
        // 1002 had no check row, so one is added with ledger 30 against ac 0, unequal.
        assertEquals(1, count("bs_subject_balance_check", "gl_code = '1002' AND ledger_bal = 30 AND ac_ledger_bal = 0 AND equal_flag = 'N'"));
        // Branch 02 has no source row, so both balances go to 0 and the row counts as equal.
        assertEquals(1, count("bs_subject_balance_check", "branch = '02' AND ledger_bal = 0 AND ac_ledger_bal = 0 AND equal_flag = 'Y'"));
    }

    @Test
    void ledgerBalancesAreGroupedIntoProductAccountBalancesAndBackedUp() {
        // Accounts 1 and 2 share one group key and add to 100 + 50 = 150; the branch-09 group row
        // is stale.
        sql("INSERT INTO gl_ledger_acct_bal (system_id, branch, ccy, busi_prod, prod_type, amt_type, acct_internal_key, gl_code, balance)"
                        + " VALUES ('RB', '01', 'CNY', 'B1', 'P1', 'PRI', 1, '1001', 100), ('RB', '01', 'CNY', 'B1', 'P1', 'PRI', 2, '1001', 50)",
                "INSERT INTO gl_prod_mult_group_bal (gl_index_id, branch) VALUES (1, '09')");
        assertEquals(1, runStep("genBalMultGroupByLedgerStep", "keyField", "branch", "sharedKey", "branch").getBody().size());
        // One group row of 150 from system RB with profit_center '99'; the stale 09 row is gone.
        assertEquals(1, count("gl_prod_mult_group_bal", "branch = '01' AND balance = 150 AND send_system = 'RB' AND profit_center = '99'"));
        assertEquals(1, count("gl_prod_mult_group_bal", "1 = 1"));
        assertEquals(200, runStep("genProdAcctBalByLeagerStep", "keyField", "branch").getStatusCodeValue());
        assertEquals(1, count("gl_prod_acct_bal", "gl_code = '1001' AND balance = 150 AND amt_type = 'PRI' AND last_change_date = '2026-12-16'"));
        assertEquals(200, runStep("prodAcctBalBackUpStep", "keyField", "branch").getStatusCodeValue());
        assertEquals(1, count("gl_prod_acct_bal_hist", "balance = 150 AND backup_date = '2026-12-16' AND send_system = 'RB'"));
        // Backup copies the product balance into history with the run date and then empties the
        // live table.
        assertEquals(0, count("gl_prod_acct_bal", "1 = 1"));
    }

    @Test
    void genGlLedgerTotalCheckStepChecksTheUnequalGroupsAccountByAccount() {
        // Groups B1 and B2 are flagged '2' and B3 is flagged '0'; only the first two are expected
        // to be checked.
        sql("INSERT INTO gl_total_check (gl_index_id, system_id, branch, ccy, busi_prod, gl_code, run_date, send_system, equal_flag) VALUES"
                        + " (1, 'RB', '01', 'CNY', 'B1', '1001', '2026-12-16', 'RB', '2'), (2, 'RB', '01', 'CNY', 'B2', '1001', '2026-12-16', 'RB', '2'),"
                        + " (3, 'RB', '01', 'CNY', 'B3', '1001', '2026-12-16', 'RB', '0')",
                "INSERT INTO gl_ledger_acct_bal (system_id, branch, ccy, busi_prod, amt_type, acct_internal_key, gl_code, balance) VALUES"
                        + " ('RB', '01', 'CNY', 'B1', 'PRI', 1, '1001', 80), ('RB', '01', 'CNY', 'B1', 'PRI', 2, '1001', 5),"
                        + " ('RB', '01', 'CNY', 'B2', 'PRI', 4, '1001', 1)",
                "INSERT INTO gl_ledger_post_bal (system_id, branch, ccy, busi_prod, amt_type, acct_internal_key, gl_code, balance, prod_type,"
                        + " accounting_status) VALUES ('RB', '01', 'CNY', 'B1', 'PRI', 1, '1001', 100, 'P1', 'ZHC'),"
                        + " ('RB', '01', 'CNY', 'B1', 'PRI', 2, '1001', 5, 'P1', 'ZHC'), ('RB', '01', 'CNY', 'B1', 'PRI', 3, '1001', 7, 'P1', 'ZHC'),"
                        + " ('RB', '01', 'CNY', 'B2', 'PRI', 4, '1001', 13, 'P1', 'ZHC')");
        // B1: account 1 has 100 posted against 80, a diff of 20; account 2 has 5 against 5 and
        // gives no row; account 3 has 7 posted and no account balance, a diff of 7. B2: account 4
        // has 13 against 1, a diff of 12.
        assertEquals(200, runStep("genGlLedgerTotalCheckStep", "keyField", "gl_index_id").getStatusCodeValue());
        assertEquals(1, count("gl_ledger_total_check", "acct_internal_key = 1 AND gl_balance = 100 AND acct_balance = 80 AND diff_amount = 20"));
        assertEquals(1, count("gl_ledger_total_check", "acct_internal_key = 3 AND acct_balance = 0 AND diff_amount = 7"));
        // The task_run_id suffix follows the group's gl_index_id, so B1's two rows end in 1 and
        // B2's row ends in 2.
        assertEquals(2, count("gl_ledger_total_check", "check_date = '2026-12-16' AND equal_flag = 'N' AND task_run_id LIKE '%1'"));
        assertEquals(1, count("gl_ledger_total_check", "acct_internal_key = 4 AND diff_amount = 12 AND task_run_id LIKE '%2'"));
    }

    @ParameterizedTest
    @CsvSource(delimiter = ';', value = {"subjectBalInfoStep; SUBJECT_BAL_INFO; 20261216|01|CNY|1001|3.00|1.00|2.00",
            "subjectAmountInfoStep; SUBJECT_AMOUNT_INFO; 20261216|01|CNY|1001|4.00|0.00"})
    void subjectInfoStepsWriteTheirFiles(String step, String flag, String line) throws Exception {
        // The *DATE* in the path becomes 20261216. The account holds actual 2, debit 3 and credit
        // 1; the day's entry is a 4 debit.
        sql("INSERT INTO gl_file_define (system_id, busi_type, file_type, busi_file_type, in_out, outside_path_format, outside_name_format)"
                        + " VALUES ('X', '" + flag + "', 'EOD', 'DETAIL', 'OUT', 'target/gl-out/*DATE*', '" + flag + ".txt')",
                "INSERT INTO gl_acct (branch, ccy, gl_code, actual_bal, dr_actual_bal, cr_actual_bal) VALUES ('01', 'CNY', '1001', 2, 3, 1)",
                "INSERT INTO gl_post (index_id, branch, ccy, gl_code, cr_dr_ind, amount, post_date) VALUES (1, '01', 'CNY', '1001', 'D', 4, '2026-12-16')");
        assertEquals(200, runStep(step).getStatusCodeValue());
        // The balance line lists debit, credit and actual (3.00|1.00|2.00); the amount line lists
        // the day's debit and credit (4.00|0.00).
        assertEquals(List.of(line), Files.readAllLines(Paths.get("target/gl-out/20261216/" + flag + ".txt")));
        assertEquals(1, count("bs_file_check_detail_out", "busi_type = '" + flag + "' AND num = 1"));
    }
}

/*
 * Drives the end-of-day backup, clean, date-back and warehouse-unload batch steps by name through
 * BatchTestSupport, and checks what they did by counting rows in the tables they read and write.
 * Each test seeds rows with plain SQL and runs one or more steps through runStep. It then asserts
 * a status code of 200 or the size of the returned result list, and counts the rows that moved,
 * were copied or stayed. The setup resets the run dates and clears the shared configuration and
 * check tables before each test, and the tests delete most of their other tables before seeding
 * them. Failing steps are checked through runStepError by the leading code of their message.
 */
package com.dalnovex.accounting.job.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalnovex.accounting.job.BatchTestSupport;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * The end-of-day backup steps (run date 2026-12-16) and the date-back steps, which work on the day before: the
 * last run date 2026-12-15. Test table bd_tran holds rows of branches 01 and 02 on both days.
 */
class BackupDataAndDateBackStepsTest extends BatchTestSupport {

    /**
     * Holds only the column list of a back_run_date_clean insert; callers append one parenthesised
     * tuple with the fourteen values in this column order.
     */
    private static final String DATE_BACK = "INSERT INTO back_run_date_clean (base_table_name, backup_table_name, class_name, field_name,"
            + " segment_size, backup_type, backup_segment_flag, backup_segment_id, backup_sql_id, delete_sql_id, clean_type,"
            + " clean_segment_flag, clean_segment_id, clean_sql_id) VALUES ";

    /** The warehouse's detail, sum and done files, in a folder a day. */
    private static final String WAREHOUSE_FILES = "INSERT INTO gl_file_define (system_id, file_type, busi_type, busi_file_type, in_out,"
            + " outside_path_format, outside_name_format) VALUES ('EDW', 'EOD', 'UNLOAD_TABLE', 'DETAIL', 'OUT', 'target/gl-edw/*DATE*',"
            + " '*TABLE*.txt'), ('EDW', 'EOD', 'UNLOAD_TABLE', 'SUM', 'OUT', 'target/gl-edw/*DATE*', '*TABLE*.sum'),"
            + " ('EDW', 'EOD', 'UNLOAD_TABLE', 'OK', 'OUT', 'target/gl-edw/*DATE*', 'EDW.ok')";

    /**
     * Runs before each test, so every test starts from the same run dates, two accounting branches
     * and empty configuration and check tables.
     */
    @BeforeEach
    void data() {
        // The three dates are the last, current and next run dates in that order; the date-back
        // test expects each of them to move back one day from these values.
        systemDates("2026-12-15", "2026-12-16", "2026-12-17");
        // These tables are read as configuration or written as results by several steps; rows left
        // by one test would change the counts another test asserts.
        for (String table : new String[]{"gl_marketing_prod_type", "gl_fm_branch", "back_run_date_clean", "back_run_date_config",
                "gl_num_warehouse_def", "gl_file_define", "bs_file_check_detail_out", "bs_file_check", "bs_file_check_bak",
                "bs_file_check_detail", "bs_file_check_detail_bak", "gl_acct", "gl_acct_hist", "bs_subject_balance_check"}) {
            sql("DELETE FROM " + table);
        }
        // bd_tran_bak already holds id 1 of 2026-12-15, so a date-back backup that ends with two
        // rows for that day has added id 2 without copying id 1 again.
        sql("INSERT INTO gl_fm_branch (branch, accounting_branch_flag) VALUES ('01', 'Y'), ('02', 'Y')",
                "CREATE TABLE IF NOT EXISTS bd_tran (id INT PRIMARY KEY, branch VARCHAR(10), tran_date DATE)",
                "CREATE TABLE IF NOT EXISTS bd_tran_bak LIKE bd_tran", "DELETE FROM bd_tran", "DELETE FROM bd_tran_bak",
                "INSERT INTO bd_tran VALUES (1, '01', '2026-12-15'), (2, '02', '2026-12-15'), (3, '01', '2026-12-16')",
                "INSERT INTO bd_tran_bak VALUES (1, '01', '2026-12-15')");
    }

    /**
     * Writes one back_run_date_clean row for bd_tran with segment size 1, key field id and the
     * runDateSegment segment id. A null argument is concatenated as the quoted text null, not as
     * SQL NULL, so tests leave the unused backup or clean half set to that text.
     */
    private void dateBack(String backupType, String backupSegmentFlag, String cleanType, String cleanSegmentFlag) {
        sql(DATE_BACK + "('bd_tran', 'bd_tran_bak', 'com.dalnovex.comet.dao.model.BasePo', 'id', 1, '" + backupType + "', '"
                + backupSegmentFlag + "', 'runDateSegment', 'backupByRunDate', 'deleteBackupByRunDate', '" + cleanType + "', '"
                + cleanSegmentFlag + "', 'runDateSegment', 'cleanByRunDate')");
    }

    /**
     * Each row gives a step, its key field, the source table, the rows to seed, the history table
     * and an extra filter for the history row; row 1 is always the one that must move and row 2
     * the one that must stay.
     */
    @ParameterizedTest(name = "{0}")
    @CsvSource(delimiter = ';', value = {
        "backUpBatchGlPostStep; index_id; bs_gl_post; (index_id, status, post_date) VALUES (1, 'P', '2026-12-16'), (2, 'O', '2026-12-16'); bs_gl_post_hist; backup_date = '2026-12-16'",
        "backUpGlPostStep; index_id; gl_post; (index_id, status, post_date) VALUES (1, 'P', '2026-12-16'), (2, 'P', '2026-12-17'); gl_post_hist; backup_date = '2026-12-16'",
        "backUpBatchGlTaxPreStep; index_id; bs_gl_tax_pre_post; (index_id, post_date) VALUES (1, '2026-12-16'), (2, '2026-12-17'); bs_gl_tax_pre_post_hist; 1 = 1",
        "backUpBsGlTaxPostStep; index_id; bs_gl_tax_post; (index_id, post_date) VALUES (1, '2026-12-16'), (2, '2026-12-17'); bs_gl_tax_post_hist; backup_date = '2026-12-16'",
        "backUpBatchGlTranHistStep; index_id; bs_gl_tran_hist; (system_id, gl_seq_no, tran_date, index_id, post_flag, trade_no) VALUES ('RB', 'S1', '2026-12-16', 1, 'S', 'T1'), ('RB', 'S2', '2026-12-16', 2, 'N', 'T2'); bs_gl_tran_hist_bak; backup_date = '2026-12-16'",
        "backUpGlTranHistStep; seq_no; gl_tran_hist; (seq_no, tran_date, bal_upd_flag) VALUES (1, '2026-12-15', 'Y'), (2, '2026-12-16', 'Y'); gl_tran_hist_bak; backup_date = '2026-12-16'",
        "backUpMulGlPostStep; index_id; mul_gl_post; (index_id, status) VALUES (1, 'P'), (2, 'O'); mul_gl_post_hist; backup_date = '2026-12-16' AND gl_index_id IS NOT NULL"})
    void backupStepsMoveTheDoneRowsToTheirHistory(String step, String key, String table, String rows, String hist, String histWhere) {
        // Clearing both tables first makes the counts below exact, whatever an earlier case left
        // in the shared history tables.
        sql("DELETE FROM " + table, "DELETE FROM " + hist, "INSERT INTO " + table + " " + rows);
        assertEquals(200, runStep(step, "keyField", key).getStatusCodeValue());
        // The move is judged by the seeded values: for gl_post the row posted on 2026-12-17, after
        // the run date, stays. For gl_tran_hist the row of 2026-12-15 moves while the one of
        // 2026-12-16 stays. Status O and post_flag N rows stay.
        assertEquals(1, count(hist, key + " = 1 AND " + histWhere));
        assertEquals(1, count(table, key + " = 2"));
        // Exactly one row left in the source shows row 1 was deleted after it was copied, not just
        // copied.
        assertEquals(1, count(table, "1 = 1"));
    }

    @Test
    void backUpBatchGlPostStepRegistersOnlyNewMarketingProducts() {
        // M0 is already registered as DEP, while M1 appears on two posts and one post has no
        // marketing product.
        sql("DELETE FROM bs_gl_post", "DELETE FROM bs_gl_post_hist", "INSERT INTO gl_marketing_prod_type (marketing_prod, prod_type) VALUES ('M0', 'DEP')",
                "INSERT INTO bs_gl_post (index_id, status, marketing_prod, prod_type) VALUES (1, 'P', 'M0', 'LOAN'), (2, 'P', 'M1', 'LOAN'),"
                        + " (3, 'P', 'M1', 'LOAN'), (4, 'P', NULL, 'LOAN')");
        runStep("backUpBatchGlPostStep", "keyField", "index_id");
        // The existing DEP registration of M0 survives, although the post carries LOAN.
        assertEquals(1, count("gl_marketing_prod_type", "marketing_prod = 'M0' AND prod_type = 'DEP'"));
        // M1 occurs on two posts but must be registered once.
        assertEquals(1, count("gl_marketing_prod_type", "marketing_prod = 'M1' AND prod_type = 'LOAN'"));
        // All four posts move to history, including the one with no marketing product.
        assertEquals(4, count("bs_gl_post_hist", "1 = 1"));
    }

    @ParameterizedTest(name = "{0}")
    @CsvSource({"backUpGlAcctStep, gl_acct, gl_acct_hist", "backUpGlAcctPresumeStep, gl_acct_presume, gl_acct_hist_presume",
        "backUpMulGlAcctStep, mul_gl_acct, mul_gl_acct_hist"})
    void accountBackupsSnapshotTheBalancesOfTheRunDate(String step, String table, String hist) {
        // Key 1 already has a history row dated on the run date, with balance 7, and one of the
        // day before.
        sql("DELETE FROM " + table, "DELETE FROM " + hist, "INSERT INTO " + table + " (internal_key, actual_bal) VALUES (1, 100), (2, 50)",
                "INSERT INTO " + hist + " (internal_key, actual_bal, backup_date) VALUES (1, 7, '2026-12-16'), (1, 9, '2026-12-15')");
        assertEquals(200, runStep(step, "keyField", "internal_key").getStatusCodeValue());
        // The run-date row of key 1 now carries the current balance 100 and period 202612, instead
        // of the old 7.
        assertEquals(1, count(hist, "internal_key = 1 AND backup_date = '2026-12-16' AND actual_bal = 100 AND period_no = '202612'"));
        // Three rows rather than four: key 1's run-date row was replaced, its 2026-12-15 row kept
        // and key 2 added, so a rerun does not duplicate the snapshot.
        assertEquals(3, count(hist, "1 = 1"));
        // A snapshot, not a move: both accounts stay in the source table.
        assertEquals(2, count(table, "1 = 1"));
    }

    /**
     * The old-group step moves the group dated on the last run date 2026-12-15; the other two move
     * the group dated on the run date.
     */
    @ParameterizedTest(name = "{0}")
    @CsvSource({"backUpGlPostGroupStep, gl_post_group, gl_post_group_hist, 2026-12-16",
        "backUpMulGlPostGroupStep, mul_gl_post_group, mul_gl_post_group_hist, 2026-12-16",
        "backUpGlPostOldGroupStep, gl_post_group, gl_post_group_hist, 2026-12-15"})
    void groupBackupsMoveTheBranchesGroupsBeforeTheNextRunDate(String step, String table, String hist, String tranDate) {
        // Row 2 is dated on the next run date 2026-12-17, so it must stay in every case.
        sql("DELETE FROM " + table, "DELETE FROM " + hist, "INSERT INTO " + table + " (index_id, branch, tran_date) VALUES (1, '01', '"
                + tranDate + "'), (2, '02', '2026-12-17')");
        assertEquals(200, runStep(step, "keyField", "branch").getStatusCodeValue());
        // The history row takes the group's own date as backup_date, is marked status P and is
        // given a gl_index_id.
        assertEquals(1, count(hist, "index_id = 1 AND backup_date = '" + tranDate + "' AND status = 'P' AND gl_index_id IS NOT NULL"));
        assertEquals(1, count(table, "index_id = 2"));
        assertEquals(1, count(table, "1 = 1"));
    }

    @ParameterizedTest(name = "{0}")
    @CsvSource({"backupGlPostGroupSumStep, gl_post_group_sum, gl_post_group_sum_hist",
        "backupMulGlPostGroupSumStep, mul_gl_post_group_sum, mul_post_group_sum_hist"})
    void groupSumBackupsMoveEachBranchsSums(String step, String table, String hist) {
        // One row per branch, so a step split by the shared branch key sees two segments.
        sql("DELETE FROM " + table, "DELETE FROM " + hist, "INSERT INTO " + table + " (index_id, branch) VALUES (1, '01'), (2, '02')");
        // The result body is the list of segments the step processed.
        List<?> segments = runStep(step, "keyField", "index_id", "sharedKey", "branch").getBody();
        assertEquals(2, segments.size(), String.valueOf(segments));
        assertEquals(2, count(hist, "backup_date = '2026-12-16'"));
        assertEquals(0, count(table, "1 = 1"));
        // A second run finds no rows left and so reports no segments.
        assertEquals(0, runStep(step, "keyField", "index_id", "sharedKey", "branch").getBody().size());
    }

    @Test
    void backUpErrorAccountStepMovesTheDetailsOfTheSettledRecords() {
        // Only R1 is in status S; R2's detail is the control that must not move.
        sql("DELETE FROM gl_error_account_post_info", "DELETE FROM gl_error_account_post_detail", "DELETE FROM gl_error_account_post_hist",
                "INSERT INTO gl_error_account_post_info (record_id, run_date, status) VALUES ('R1', '2026-12-16', 'S'), ('R2', '2026-12-16', 'N')",
                "INSERT INTO gl_error_account_post_detail (record_id, seq_no, amount) VALUES ('R1', '1', 10), ('R1', '2', 10), ('R2', '1', 5)");
        assertEquals(200, runStep("backUpErrorAccountStep").getStatusCodeValue());
        // Both detail lines of R1 move to history with their amounts.
        assertEquals(2, count("gl_error_account_post_hist", "record_id = 'R1' AND amount = 10"));
        // Only R2's single detail line stays behind.
        assertEquals(1, count("gl_error_account_post_detail", "1 = 1"));
    }

    @Test
    void backUpFileCheckStepsCopyTheRegistrations() {
        // The detail row has no tran_date of its own; its backup must get one.
        sql("INSERT INTO bs_file_check (seq_no, system_id, tran_date) VALUES ('1', 'RB', '2026-12-16')",
                "INSERT INTO bs_file_check_detail (gl_index_id, seq_no, status) VALUES (1, '1', 'S')");
        assertEquals(200, runStep("backUpFileCheckStep").getStatusCodeValue());
        assertEquals(200, runStep("backUpFileCheckDetailStep").getStatusCodeValue());
        assertEquals(1, count("bs_file_check_bak", "seq_no = '1' AND tran_date = '2026-12-16'"));
        // The file registration is copied, and the original stays in bs_file_check.
        assertEquals(1, count("bs_file_check", "1 = 1"));
        // The detail backup is stamped with the run date 2026-12-16.
        assertEquals(1, count("bs_file_check_detail_bak", "gl_index_id = 1 AND tran_date = '2026-12-16'"));
        // Unlike the registration, the detail table is emptied by its backup.
        assertEquals(0, count("bs_file_check_detail", "1 = 1"));
    }

    @Test
    void backUpGlIntraAcctStepSnapshotsTheIntraAccounts() {
        // The zero balance of key 2 must be snapshotted too.
        sql("DELETE FROM gl_intra_acct", "DELETE FROM gl_intra_acct_hist",
                "INSERT INTO gl_intra_acct (internal_key, actual_bal) VALUES (1, 100), (2, 0)");
        assertEquals(200, runStep("backUpGlIntraAcctStep").getStatusCodeValue());
        // Both accounts are copied with the run date as backup_date, and neither is removed.
        assertEquals(2, count("gl_intra_acct_hist", "backup_date = '2026-12-16'"));
        assertEquals(2, count("gl_intra_acct", "1 = 1"));
    }

    @Test
    void backUpGlProdAcctBalStepMovesTheBalancesOfAFailedBalanceFile() {
        sql("DELETE FROM gl_prod_acct_bal", "DELETE FROM gl_prod_acct_bal_hist",
                "INSERT INTO gl_prod_acct_bal (index_id, send_system, last_change_date) VALUES (1, 'RB', '2026-12-16'), (2, 'RB', '2026-12-15'),"
                        + " (3, 'CL', '2026-12-16')",
                "INSERT INTO bs_file_check (seq_no, system_id, file_type, end_flag, tran_date) VALUES ('1', 'RB', 'EOD_PROD_ACCT_BAL', 'I', '2026-12-16')");
        // Run for CL first, which has no such registration, to show that nothing moves without it.
        runStep("backUpGlProdAcctBalStep", "systemId", "CL");
        assertEquals(0, count("gl_prod_acct_bal_hist", "1 = 1"));
        assertEquals(200, runStep("backUpGlProdAcctBalStep", "systemId", "RB").getStatusCodeValue());
        // Only RB's row changed on the run date moves; RB's older row and CL's row stay.
        assertEquals(1, count("gl_prod_acct_bal_hist", "index_id = 1 AND backup_date = '2026-12-16'"));
        assertEquals(2, count("gl_prod_acct_bal", "1 = 1"));
    }

    @Test
    void backUpPostAcctCheckStepCarriesTheLedgerBalancesToTheRunDate() {
        // The 2026-12-15 row is the last run date's balance; the 2026-12-31 row is used once the
        // dates move to year end.
        sql("INSERT INTO bs_subject_balance_check (index_id, gl_code, record_date, ac_ledger_bal, equal_flag) VALUES (1, '1001', '2026-12-15', 80, 'Y'),"
                + " (2, '1001', '2026-12-31', 70, 'Y')", "DELETE FROM gl_subject", "INSERT INTO gl_subject (subject_code, bspl_type) VALUES ('1001', 'A')");
        assertEquals(200, runStep("backUpPostAcctCheckStep").getStatusCodeValue());
        // The carried row is dated on the run date, takes 80 as its last ledger balance and starts
        // with a zero ledger balance marked unequal.
        assertEquals(1, count("bs_subject_balance_check", "record_date = '2026-12-16' AND ac_last_ledger_bal = 80 AND ac_ledger_bal = 0 AND equal_flag = 'N'"));
        // Moves the run date across the year end to 2027-01-01, so the carried row must be dated
        // in the new year.
        systemDates("2026-12-31", "2027-01-01", "2027-01-02");
        assertEquals(200, runStep("backUpPostAcctCheckStep").getStatusCodeValue());
        assertEquals(1, count("bs_subject_balance_check", "record_date = '2027-01-01' AND ac_last_ledger_bal = 70"));
    }

    @Test
    void cleanStepsDropTheOldDaytimeGroupsAndReportLogs() {
        // REPORT_LOG_CLEAN is 3 and the logs lie one day apart around 2026-09-16, three months
        // before the run date.
        sql("DELETE FROM gl_mult_group_daytime", "DELETE FROM gl_report_log", "DELETE FROM gl_parameter",
                "INSERT INTO gl_parameter (param_key, param_value) VALUES ('REPORT_LOG_CLEAN', '3')",
                "INSERT INTO gl_mult_group_daytime (index_id, tran_date) VALUES (1, '2026-12-15'), (2, '2026-12-16')",
                "INSERT INTO gl_report_log (log_id, report_date) VALUES (1, '2026-09-15'), (2, '2026-09-16')");
        assertEquals(200, runStep("cleanMultGroupDaytimeStep").getStatusCodeValue());
        assertEquals(200, runStep("cleanReportLogStep").getStatusCodeValue());
        // The daytime group of the last run date is dropped; the run date's group stays.
        assertEquals(1, count("gl_mult_group_daytime", "index_id = 2"));
        // The log of 2026-09-15 goes and that of 2026-09-16 stays, which fits a cutoff three
        // months before the run date 2026-12-16.
        assertEquals(1, count("gl_report_log", "log_id = 2"));
    }

    /**
     * Columns are step, backup_type, segment flag and the expected number of results: one
     * unsegmented, two when segmented.
     */
    @ParameterizedTest(name = "{0}")
    @CsvSource({"dateBackConditionBackupStep, 02, N, 1", "dateBackPartitionSegmentBackupStep, 01, Y, 2",
        "dateBackPartitionSegmentBackupComplexStep, 04, Y, 2"})
    void dateBackBackupsCopyTheRowsOfTheDayBack(String step, String backupType, String segmentFlag, int segments) {
        dateBack(backupType, segmentFlag, null, null);
        List<?> results = runStep(step, "keyField", "base_table_name").getBody();
        assertEquals(segments, results.size(), String.valueOf(results));
        // The day back is 2026-12-15: id 2 is added next to the already present id 1, and the
        // run-date row id 3 is not copied.
        assertEquals(2, count("bd_tran_bak", "tran_date = '2026-12-15'"));
        // Backups copy only; bd_tran keeps all three rows.
        assertEquals(3, count("bd_tran", "1 = 1"));
        // The config row records a backup status and the run date as backup_date.
        assertEquals(1, count("back_run_date_clean", "backup_status IS NOT NULL AND backup_date = '2026-12-16'"));
    }

    @ParameterizedTest(name = "{0}")
    @CsvSource({"dateBackNoSegConditionCleanStep, 02, N", "dateBackConditionCleanStep, 02, Y",
        "dateBackPartitionSegmentCleanComplexStep, 04, Y"})
    void dateBackCleansDeleteTheRowsOfTheDayBack(String step, String cleanType, String segmentFlag) {
        // The backup half is left unset, so the step has only the clean settings to act on.
        dateBack(null, null, cleanType, segmentFlag);
        assertEquals(200, runStep(step, "keyField", "base_table_name").getStatusCodeValue());
        // Ids 1 and 2 of 2026-12-15 are deleted and id 3 of the run date survives.
        assertEquals(1, count("bd_tran", "id = 3"));
        assertEquals(1, count("bd_tran", "1 = 1"));
        assertEquals(1, count("back_run_date_clean", "clean_status IS NOT NULL AND clean_date = '2026-12-16'"));
    }

    @Test
    void dateBackPartitionStepsBackUpAndTruncateThePartitionOfTheDayBack() {
        // Rows of 2026-12-15 fall in partition p20261215, which holds nothing else. The config row
        // names backupPartition and cleanPartition with no segment ids.
        sql("CREATE TABLE IF NOT EXISTS bd_part (id INT, tran_date DATE, PRIMARY KEY (id, tran_date))"
                        + " PARTITION BY RANGE COLUMNS (tran_date) (PARTITION p20261214 VALUES LESS THAN ('2026-12-15'),"
                        + " PARTITION p20261215 VALUES LESS THAN ('2026-12-16'), PARTITION pmax VALUES LESS THAN (MAXVALUE))",
                "CREATE TABLE IF NOT EXISTS bd_part_bak (id INT, tran_date DATE, PRIMARY KEY (id, tran_date))",
                "DELETE FROM bd_part", "DELETE FROM bd_part_bak",
                "INSERT INTO bd_part VALUES (1, '2026-12-14'), (2, '2026-12-15'), (3, '2026-12-15'), (4, '2026-12-16')",
                DATE_BACK + "('bd_part', 'bd_part_bak', 'com.dalnovex.comet.dao.model.BasePo', 'id', 10, '01', 'N', NULL, 'backupPartition',"
                        + " 'deleteBackupByRunDate', '01', 'N', NULL, 'cleanPartition')");
        assertEquals(200, runStep("dateBackPartitionNoSegmentBackupStep", "keyField", "base_table_name").getStatusCodeValue());
        assertEquals(2, count("bd_part_bak", "tran_date = '2026-12-15'"));
        // Only the two rows of that partition are copied; those of 2026-12-14 and 2026-12-16 are
        // not.
        assertEquals(2, count("bd_part_bak", "1 = 1"));
        assertEquals(200, runStep("dateBackPartitionCleanStep", "keyField", "base_table_name").getStatusCodeValue());
        assertEquals(0, count("bd_part", "tran_date = '2026-12-15'"));
        // After the clean only ids 1 and 4 remain, on either side of the emptied partition.
        assertEquals(2, count("bd_part", "1 = 1"));
    }

    @Test
    void dateBackChecksPassOnlyWhenTheirParametersAndRunsAreComplete() {
        // Fills both the backup and clean settings, so the configuration check has everything it
        // needs.
        dateBack("02", "N", "02", "N");
        assertEquals(200, runStep("backRunDateCleanCheckStep").getStatusCodeValue());
        // Before any backup has run, the backup end check fails with BACKUPCLEAN0002, and the
        // clean end check below fails with BACKUPCLEAN0003.
        assertTrue(runStepError("dateBackEndCheckStep").startsWith("BACKUPCLEAN0002"));
        assertTrue(runStepError("dateBackCleanEndCheckStep").startsWith("BACKUPCLEAN0003"));
        // Running the backup and the clean is what lets both end checks pass afterwards, so the
        // order matters.
        runStep("dateBackConditionBackupStep", "keyField", "base_table_name");
        runStep("dateBackNoSegConditionCleanStep", "keyField", "base_table_name");
        assertEquals(200, runStep("dateBackEndCheckStep").getStatusCodeValue());
        assertEquals(200, runStep("dateBackCleanEndCheckStep").getStatusCodeValue());
        // Removing the clean SQL id makes the configuration incomplete, and the check fails with
        // BACKUPCLEAN0001.
        sql("UPDATE back_run_date_clean SET clean_sql_id = NULL");
        assertTrue(runStepError("backRunDateCleanCheckStep").startsWith("BACKUPCLEAN0001"));
    }

    @Test
    void dateBackAccountingChangeDateMovesTheRunDatesBackAndResetsTheFileChecks() {
        // RB's date form is T-1, and its file registration is fully received and stamped with the
        // run date 2026-12-16.
        sql("DELETE FROM gl_source_system_def", "INSERT INTO gl_source_system_def (system_id, date_form) VALUES ('RB', 'T-1')",
                "INSERT INTO bs_file_check (seq_no, system_id, file_type, file_name, end_flag, ok_flag, num, real_num, tran_date)"
                        + " VALUES ('1', 'RB', 'EOD_HIST', 'RB_EOD_HIST_20261216.txt', 'Y', 'Y', 5, 5, '2026-12-16')");
        assertEquals(200, runStep("dateBackAccountingChangeDate").getStatusCodeValue());
        // Each run date moves back one day, from 15/16/17 to 14/15/16, and the period becomes M12.
        assertEquals(1, count("gl_system", "last_run_date = '2026-12-14' AND run_date = '2026-12-15' AND next_run_date = '2026-12-16'"
                + " AND period_no = 'M12'"));
        // The registration is reset: flags N, count 0, and the date part cut from the file name.
        // Its date 2026-12-14 fits the new run date 2026-12-15 minus one day under T-1.
        assertEquals(1, count("bs_file_check", "tran_date = '2026-12-14' AND end_flag = 'N' AND ok_flag = 'N' AND num = 0"
                + " AND file_name = 'RB_EOD_HIST_'"));
        // No source system definition exists for XX, so the step fails with SERVICE0011.
        sql("UPDATE bs_file_check SET system_id = 'XX'");
        assertTrue(runStepError("dateBackAccountingChangeDate").startsWith("SERVICE0011"));
    }

    @Test
    void balanceUpdStepRestoresTheBalancesOfTheBackupDate() {
        // gl_acct is the one amount table; key 1 has history for the run date and the day before,
        // while key 2 has none.
        sql("INSERT INTO back_run_date_config (amount_table) VALUES ('gl_acct')",
                "INSERT INTO gl_acct (internal_key, actual_bal) VALUES (1, 500), (2, 60)",
                "INSERT INTO gl_acct_hist (internal_key, actual_bal, backup_date) VALUES (1, 100, '2026-12-16'), (1, 90, '2026-12-15')");
        assertEquals(200, runStep("balanceUpdStep", "keyField", "amount_table").getStatusCodeValue());
        // The balance of key 1 comes from the 2026-12-16 row, 100, not from the 90 of 2026-12-15.
        assertEquals(1, count("gl_acct", "internal_key = 1 AND actual_bal = 100"));
        // Key 2 has no history row, so its balance is left at 60.
        assertEquals(1, count("gl_acct", "internal_key = 2 AND actual_bal = 60"));
    }

    @ParameterizedTest(name = "{0}")
    @CsvSource({"backRunDateNormalStep, N", "backRunDateComplexStep, Y"})
    void backRunDateUnloadsWriteTheTablesOfTheRunDateToTheWarehouseFiles(String step, String complexFlag) throws Exception {
        // Only bd_tran has a condition, whose *DATE* placeholder selects run-date rows;
        // bd_tran_bak has none, so the whole table is unloaded.
        sql("INSERT INTO gl_num_warehouse_def (table_id, table_id_stand, condition_col, complex_flag) VALUES ('bd_tran', 'BD_TRAN', 'TRAN_DATE = *DATE*', '" + complexFlag + "'),"
                        + " ('bd_tran_bak', 'BD_TRAN_BAK', NULL, '" + complexFlag + "')",
                WAREHOUSE_FILES);
        // With backCondition Y only the table with a condition is unloaded, giving one result.
        assertEquals(1, runStep(step, "backCondition", "Y").getBody().size());
        // Lines are pipe-separated with dates as yyyyMMdd, in a folder named after the run date.
        // Only id 3 of 2026-12-16 is written.
        assertEquals(List.of("3|01|20261216"), Files.readAllLines(Paths.get("target/gl-edw/20261216/BD_TRAN.txt")));
        // Without backCondition both defined tables are unloaded.
        assertEquals(2, runStep(step).getBody().size());
        assertEquals(List.of("1|01|20261215"), Files.readAllLines(Paths.get("target/gl-edw/20261216/BD_TRAN_BAK.txt")));
    }

    @Test
    void backRunDateNormalStepRegistersEmptyTablesAndNeedsItsFileDefinitions() throws Exception {
        // With neither warehouse nor file definitions present the step fails with FILETAKEOUT0015.
        assertTrue(runStepError("backRunDateNormalStep").startsWith("FILETAKEOUT0015"));
        // Removing the run-date row leaves no rows for bd_tran's condition to select.
        sql("DELETE FROM bd_tran WHERE tran_date = '2026-12-16'",
                "INSERT INTO gl_num_warehouse_def (table_id, table_id_stand, condition_col, complex_flag) VALUES ('bd_tran', 'BD_TRAN', 'TRAN_DATE = *DATE*', 'N')",
                WAREHOUSE_FILES);
        assertEquals(1, runStep("backRunDateNormalStep").getBody().size());
        assertEquals(1, count("bs_file_check_detail_out", "detail_file_name LIKE '%BD_TRAN.txt' AND end_flag = 'I' AND num = 0"));
        // The same path is written by the unload test, so the step must leave this file empty
        // rather than keep older lines.
        assertEquals(List.of(), Files.readAllLines(Paths.get("target/gl-edw/20261216/BD_TRAN.txt")));
    }
}

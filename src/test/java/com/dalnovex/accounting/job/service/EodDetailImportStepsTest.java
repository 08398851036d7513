/*
 * Checks the end-of-day and daytime (INP) file steps: total checks against sum files, detail
 * imports, balance checks, OK-file creation and batch file transfer. Before each test, the tables
 * are emptied, the target/t16 tree is deleted and a minimal base of system, branch and subject
 * rows is seeded. Each test writes its source files with file() and adds bs_file_check rows, often
 * through fileCheck, which pairs a written file with a finished check and one detail row. It then
 * runs a step with string parameters and counts the flags, imported rows and error rows that
 * result.
 */
package com.dalnovex.accounting.job.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalnovex.accounting.job.BatchTestSupport;
import com.dalnovex.comet.batch.util.FileUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * End-of-day detail import and total check steps on run date 2026-12-16; source files lie under target/t16/remote/.
 */
class EodDetailImportStepsTest extends BatchTestSupport {

    /**
     * Source files are written under REMOTE. LOCAL is the local name every check row points at,
     * and the steps copy files there.
     */
    private static final String REMOTE = "target/t16/remote/";
    private static final String LOCAL = "target/t16/local/";
    /**
     * Format arguments are seq_no, file_type, file_name (a directory) and end_flag. Each row is
     * for RB on the run date with batch_no '0'.
     */
    private static final String CHECK = "INSERT INTO bs_file_check (seq_no, system_id, file_type, file_name, local_file_name, batch_no, end_flag,"
            + " tran_date) VALUES ('%s', 'RB', '%s', '%s', '" + LOCAL + "', '0', '%s', '2026-12-16')";
    /**
     * A pipe-delimited transaction line; the format arguments fill gl_seq_no, currency and the
     * last field. Tests pass a blank currency for the line they expect to be rejected.
     */
    private static final String HIST = "RB|%s|20261216||||100|PRI||ZHC||||||R1||||LOAN|LOAN||||01|%s||||||%s";

    @BeforeEach
    void data() {
        // All tests share the same last, current and next run dates.
        systemDates("2026-12-15", "2026-12-16", "2026-12-17");
        for (String table : new String[]{"bs_file_check", "bs_file_check_detail", "bs_mq_check", "bs_gl_post", "bs_gl_post_vat",
                "bs_gl_post_source", "gl_error_post_hist", "bs_gl_tran_hist", "bs_gl_tran_hist_source", "bs_gl_tran_hist_wipe",
                "gl_error_tran_hist", "gl_error_log", "gl_ledger_acct", "gl_ledger_acct_bal", "gl_ledger_acct_bal_ifbm",
                "gl_error_ledger_info", "gl_post_attach", "gl_post_attach_source", "gl_file_define", "gl_batch_tran",
                "gl_batch_tran_detail", "gl_source_system_def", "gl_fm_branch", "gl_subject", "gl_prod_mapping",
                "gl_prod_code_mapping", "gl_company", "gl_prod_accounting"}) {
            sql("DELETE FROM " + table);
        }
        // Base currency CNY and company C1 are set, RB and IFBM are defined, and branch 01 and
        // subject 1301 exist. Rows naming branch 99 therefore have no branch to match.
        sql("UPDATE gl_system SET base_ccy = 'CNY', company = 'C1'",
                "INSERT INTO gl_source_system_def (system_id) VALUES ('RB'), ('IFBM')",
                "INSERT INTO gl_fm_branch (branch, branch_name) VALUES ('01', 'Head office')",
                "INSERT INTO gl_subject (subject_code) VALUES ('1301')");
        // The file tree is deleted too, so files and output folders from earlier tests cannot
        // satisfy later existence checks.
        FileUtil.deleteFile(new File("target/t16"));
    }

    @ParameterizedTest
    @CsvSource({"eodAttachPostTotalCheckStep, EOD_SUM_POST_CHECK, EOD_POST_CHECK",
            "eodCustEntGetTotalCheckStep, EOD_SUM_CUST_ENT_FILE_TYPE, EOD_CUST_ENT_FILE_TYPE",
            "eodCustIndGetTotalCheckStep, EOD_SUM_CUST_IND_FILE_TYPE, EOD_CUST_IND_FILE_TYPE",
            "eodHistGetTotalCheckStep, EOD_SUM_TRAN_HIST, EOD_TRAN_HIST", "eodLedgerAcctBalTotalCheckStep, EOD_SUM_ACCT, EOD_ACCT",
            "eodLedgerBillGetTotalCheckStep, EOD_SUM_LEDGER_BILL_FILE_TYPE, EOD_LEDGER_BILL_FILE_TYPE",
            "eodLedgerClGetTotalCheckStep, EOD_SUM_LEDGER_CL_FILE_TYPE, EOD_LEDGER_CL_FILE_TYPE",
            "eodLedgerLcGetTotalCheckStep, EOD_SUM_LEDGER_LC_FILE_TYPE, EOD_LEDGER_LC_FILE_TYPE",
            "eodLedgerLgGetTotalCheckStep, EOD_SUM_LEDGER_LG_FILE_TYPE, EOD_LEDGER_LG_FILE_TYPE",
            "eodLedgerRbGetTotalCheckStep, EOD_SUM_LEDGER_RB_FILE_TYPE, EOD_LEDGER_RB_FILE_TYPE",
            "ledgerAcctClSumCheckStep, EOD_SUM_ACCT_CL, EOD_ACCT_CL"})
    void totalCheckStepsCountTheDetailFilesAgainstTheSumFile(String step, String sumType, String type) throws Exception {
        // The sum file, named RB_<sumType> plus the run date, declares 2 records and a total of
        // 300. The detail directory holds one file of two lines.
        file(REMOTE + "sum/RB_" + sumType + "20261216.txt", "2|300");
        file(REMOTE + "detail/d1.txt", "a", "b");
        // The sum check starts at 'N' and the detail check at 'I'.
        sql(String.format(CHECK, "1", sumType, REMOTE + "sum/", "N"), String.format(CHECK, "2", type, REMOTE + "detail/", "I"));
        runStep(step, "systemId", "RB");
        // After the step, the sum check is at 'I' with a declared and real count of 2 and batch_no
        // '1', the detail check is 'Y', and two detail rows exist.
        assertEquals(1, count("bs_file_check", "seq_no = '1' AND end_flag = 'I' AND num = 2 AND real_num = 2 AND batch_no = '1'"));
        assertEquals(1, count("bs_file_check", "seq_no = '2' AND end_flag = 'Y'"));
        assertEquals(2, count("bs_file_check_detail", "status IN ('S', 'Y')"));
    }

    @Test
    void totalCheckWithoutTheSumFileLeavesItUnchecked() {
        // The sum check is at 'F' and no sum file was written, so there is nothing to count.
        sql(String.format(CHECK, "1", "EOD_SUM_TRAN_HIST", REMOTE + "sum/", "F"), String.format(CHECK, "2", "EOD_TRAN_HIST", REMOTE, "I"));
        runStep("eodHistGetTotalCheckStep", "systemId", "RB");
        // With no sum file, the sum check falls back to 'N' and its detail row stays at 'N'.
        assertEquals(1, count("bs_file_check", "seq_no = '1' AND end_flag = 'N'"));
        assertEquals(1, count("bs_file_check_detail", "status = 'N'"));
    }

    @ParameterizedTest
    @CsvSource({"inpHistCheckTotalCheckStep, INP_SUM_TRAN_HIST, INP_TRAN_HIST, TRAN, 1|100",
            "inpPostCheckTotalCheckStep, INP_SUM_POST_HIST, INP_POST_HIST, POST, 1|100|D"})
    void inpTotalCheckStepsCompareTheSumFileWithTheBookedData(String step, String sumType, String type, String histType, String sum)
            throws Exception {
        // The sum is a count and an amount (plus a debit/credit flag for posts): 1|100 matches the
        // single INP row of 100.
        file(REMOTE + "sum/RB_" + sumType + "20261216.txt", sum);
        file(REMOTE + "detail/d1.txt", "a");
        sql(String.format(CHECK, "1", sumType, REMOTE + "sum/", "N"), String.format(CHECK, "2", type, REMOTE + "detail/", "I"),
                "INSERT INTO bs_gl_tran_hist (system_id, gl_seq_no, tran_date, data_flag, amount) VALUES ('RB', 'H1', '2026-12-16', 'INP', 100)",
                "INSERT INTO bs_gl_post (index_id, source_module, post_date, data_flag, cr_dr_ind, amount) VALUES (1, 'RB', '2026-12-16', 'INP', 'D', 100)");
        runStep(step, "systemId", "RB");
        // A match is recorded in bs_mq_check with equal_flag 'Y', a count of 1 and an amount of
        // 100, and both checks stay at 'I'.
        assertEquals(1, count("bs_mq_check", "channel = 'RB' AND hist_type = '" + histType + "' AND equal_flag = 'Y' AND ac_num = 1 AND ac_amount = 100"));
        assertEquals(2, count("bs_file_check", "end_flag = 'I'"));
        // replaceFirst changes the leading count, for example 1|100 to 2|100, so the sum no longer
        // matches the one booked row.
        file(REMOTE + "sum/RB_" + sumType + "20261216.txt", sum.replaceFirst("1", "2"));
        // The sum check is set to 'F' before the rerun; after the mismatch both checks end as 'F'.
        sql("UPDATE bs_file_check SET end_flag = 'F' WHERE seq_no = '1'");
        runStep(step, "systemId", "RB");
        assertEquals(2, count("bs_file_check", "end_flag = 'F'"));
    }

    @ParameterizedTest
    @CsvSource({"eodBalanceCheckStep, EOD, EOD_POST_HIST, 2", "inpBalanceCheckStep, INP, INP_POST_HIST, 0"})
    void balanceCheckStepsRecordTheUnbalancedEntries(String step, String dataFlag, String fileType, int kept) {
        // Format arguments are index_id, debit/credit flag and amount; data_flag comes from the
        // test case.
        String post = "(%d, 'R1', 'RB', '01', 'CNY', '1301', '%s', %d, '2026-12-16', '" + dataFlag + "', 'N')";
        // A debit of 100 and a credit of 90 under reference R1 leave the entry unbalanced by 10.
        sql("INSERT INTO bs_gl_post (index_id, reference, system_id, branch, ccy, gl_code, cr_dr_ind, amount, post_date, data_flag,"
                        + " balance_deal_flag) VALUES " + String.format(post, 1, "D", 100) + ", " + String.format(post, 2, "C", 90),
                "INSERT INTO bs_file_check (seq_no, system_id, file_type, end_flag, tran_date) VALUES ('1', 'RB', '" + fileType + "', 'I', '2026-12-16')");
        runStep(step, "systemId", "RB");
        // The EOD case keeps both entries and the INP case removes them. Both produce four error
        // post rows, two error log rows and a check at 'E'.
        assertEquals(kept, count("bs_gl_post", "1 = 1"));
        assertEquals(4, count("gl_error_post_hist", "reference = 'R1' AND error_desc IS NOT NULL"));
        assertEquals(2, count("gl_error_log", "reference = 'R1'"));
        assertEquals(1, count("bs_file_check", "end_flag = 'E'"));
    }

    @ParameterizedTest
    @CsvSource({"eodSubjectTotalCheckOkStep, SUBJECT_TOTAL_CHECK, EOD", "inpPostGetDetailImportOkStep, INP_POST_HIST, INP"})
    void okFileStepsCreateTheOkFileOfTheRunDate(String step, String busiType, String fileType) {
        // The FRS definition uses *DATE* in both path and name; the expected path shows both
        // resolve to the run date in yyyyMMdd form.
        sql("INSERT INTO gl_file_define (system_id, busi_type, file_type, busi_file_type, outside_path_format, outside_name_format)"
                + " VALUES ('FRS', '" + busiType + "', '" + fileType + "', 'OK', 'target/t16/out/*DATE*/', 'ok_*DATE*.ok')");
        runStep(step);
        assertTrue(Files.exists(Paths.get("target/t16/out/20261216/ok_20261216.ok")));
    }

    @Test
    void eodSubjectTotalCheckOkStepWithoutADefinitionCreatesNothing() {
        // With no definition, the step still succeeds and creates no output folder, which the tree
        // deletion in setup makes checkable.
        assertEquals(200, runStep("eodSubjectTotalCheckOkStep").getStatusCodeValue());
        assertFalse(Files.exists(Paths.get("target/t16/out")));
    }

    @ParameterizedTest
    @CsvSource({"InpFileGetTotalCheckTranStep, INP_TRAN_HIST", "InpFileGetTotalCheckPostStep, INP_POST_HIST"})
    void inpFileTotalCheckStepsFetchTheBatchFiles(String step, String fileType) throws Exception {
        // The remote file has two lines, matching batch totals of 2 items and 100, split into one
        // debit and one credit of 50.
        file(REMOTE + "b1.txt", "a", "b");
        sql("INSERT INTO gl_batch_tran_detail (batch_no, tran_total_num, tran_total_amt, dr_no_items, cr_no_items, dr_total_amt, cr_total_amt)"
                        + " VALUES ('B1', 2, 100, 1, 1, 50, 50)",
                "INSERT INTO gl_batch_tran (batch_no, system_id, local_file_path, local_file_name, target_down_path, target_down_name,"
                        + " tran_total_amt, dr_tran_count, cr_tran_count, dr_total_amt, cr_total_amt, batch_status) VALUES ('B1', 'RB', '"
                        + LOCAL + "', 'b1.txt', '" + REMOTE + "', 'b1.txt', 100, 1, 1, 50, 50, 'I')");
        // The step gets the batch number, the file type and an empty JSON attribute parameter.
        runStep(step, "batchNo", "B1", "fileType", fileType, "online.batch.attrparam", "{}");
        // The local copy keeps both lines, and the batch moves from 'I' to 'P'.
        assertEquals(2, Files.readAllLines(Paths.get(LOCAL + "b1.txt")).size());
        assertEquals(1, count("gl_batch_tran", "batch_status = 'P'"));
    }

    @Test
    void inpFileUploadStepUploadsTheErrorFileOfTheBatch() throws Exception {
        // Batch B1 has a result path and one rejected transaction, H9.
        sql("INSERT INTO gl_batch_tran (batch_no, system_id, local_file_path, local_file_name, result_file_path, result_file_name, batch_status)"
                        + " VALUES ('B1', 'RB', '" + LOCAL + "', 'b1.txt', 'target/t16/result/', 'err.txt', 'N')",
                "INSERT INTO gl_error_tran_hist (system_id, gl_seq_no, batch_no) VALUES ('RB', 'H9', 'B1')");
        // Here the file type reaches the step only inside the body of the JSON attribute
        // parameter.
        runStep("inpFileUploadStep", "batchNo", "B1", "online.batch.attrparam", "{\"body\": {\"fileType\": \"INP_TRAN_HIST\"}}");
        // The error file's first line starts with the system and sequence number of the rejected
        // row, separated by pipes.
        assertTrue(Files.readAllLines(Paths.get("target/t16/result/err.txt")).get(0).startsWith("RB|H9|"));
        assertEquals(1, count("gl_batch_tran", "result_file_status = 'S'"));
    }

    @Test
    void eodAttachPostDetailImportStepReloadsTheSystemsPartition() throws Exception {
        // The attach file sits under a folder named for the last run date, which is where *DATE*
        // in the inside path resolves for this step. It holds a debit on 1301 and a credit on
        // 2011, each of 100.
        file(REMOTE + "CBS/attach/20261215/a1.txt", "CBS|A1|01|CNY|1301|D|100|20261215", "CBS|A2|01|CNY|2011|C|100|20261215");
        sql("INSERT INTO gl_file_define (system_id, busi_type, file_type, busi_file_type, in_out, inside_path_format)"
                        + " VALUES ('CBS', 'EOD_POST_CHECK', 'EOD', 'DETAIL', 'IN', '" + REMOTE + "CBS/attach/*DATE*/')",
                "INSERT INTO gl_post_attach (gl_index_id, system_id, reference) VALUES (0, 'CBS', 'OLD'), (0, 'STP', 'KEEP')");
        runStep("eodAttachPostDetailImportStep", "systemId", "CBS");
        // CBS's rows are replaced by the two new entries with assigned index ids, and their source
        // lines are stored. OLD is removed, while KEEP of system STP survives.
        assertEquals(2, count("gl_post_attach", "system_id = 'CBS' AND reference LIKE 'A_' AND gl_index_id > 0"));
        assertEquals(2, count("gl_post_attach_source", "system_id = 'CBS' AND amount = 100"));
        assertEquals(1, count("gl_post_attach", "reference IN ('OLD', 'KEEP')"));
    }

    @Test
    void eodAttachPostDetailImportStepFailsOnAnUnreadableFile() throws Exception {
        // The amount field holds a non-numeric value, so the line cannot be parsed and the step
        // returns the expected error text.
        file(REMOTE + "CBS/attach/20261215/a1.txt", "CBS|A1|01|CNY|1301|D|X|20261215");
        sql("INSERT INTO gl_file_define (system_id, busi_type, file_type, busi_file_type, in_out, inside_path_format)"
                + " VALUES ('CBS', 'EOD_POST_CHECK', 'EOD', 'DETAIL', 'IN', '" + REMOTE + "CBS/attach/*DATE*/')");
        assertTrue(runStepError("eodAttachPostDetailImportStep", "systemId", "CBS").startsWith("批量执行错误"));
    }

    @Test
    void eodCDCPostGetDetailImportStepPostsTheVatSplitEntries() throws Exception {
        // A CST file with two entries; the second is on branch 99, which has no gl_fm_branch row.
        fileCheck("CST", "EOD_POST_HIST_CST", "c1.txt", "T1|01|||20261216|D|1301|100||S1", "T2|99|||20261216|C|1301|100||S2");
        runStep("eodCDCPostGetDetailImportStep", "systemId", "CST");
        // Both lines land in bs_gl_post_vat. S1 is posted as EOD in CNY for period M12, while the
        // branch 99 line is rejected with ENTRY0003, leaving both detail and check at 'E'.
        assertEquals(2, count("bs_gl_post_vat", "1 = 1"));
        assertEquals(1, count("bs_gl_post", "system_id = 'CST' AND reference = 'S1' AND data_flag = 'EOD' AND ccy = 'CNY' AND period_no = 'M12'"));
        assertEquals(1, count("gl_error_post_hist", "system_id = 'CST' AND branch = '99' AND error_desc LIKE 'ENTRY0003%'"));
        assertEquals(1, count("bs_file_check_detail", "status = 'E'"));
        assertEquals(1, count("bs_file_check", "end_flag = 'E'"));
    }

    @Test
    void eodHistGetDetailImportStepImportsTheTransactions() throws Exception {
        // H1 carries CNY and H2 a blank currency.
        fileCheck("RB", "EOD_TRAN_HIST", "h1.txt", String.format(HIST, "H1", "CNY", "T1"), String.format(HIST, "H2", "", "T2"));
        runStep("eodHistGetDetailImportStep", "systemId", "RB");
        // H1 is imported with an index id and post_flag 'N', both raw lines go to the source
        // table, and H2 is rejected with GENPOST0001.
        assertEquals(1, count("bs_gl_tran_hist", "gl_seq_no = 'H1' AND data_flag = 'EOD' AND post_flag = 'N' AND index_id > 0"));
        assertEquals(2, count("bs_gl_tran_hist_source", "system_id = 'RB'"));
        assertEquals(1, count("gl_error_tran_hist", "gl_seq_no = 'H2' AND error_desc LIKE '%GENPOST0001%'"));
        assertEquals(1, count("bs_file_check_detail", "status = 'E'"));
    }

    @Test
    void eodHistGetDetailImportStepMarksAFileOfAnUndefinedSystemFailed() throws Exception {
        // With every source system definition removed, RB is undefined for this import.
        sql("DELETE FROM gl_source_system_def");
        fileCheck("RB", "EOD_TRAN_HIST", "h1.txt", String.format(HIST, "H1", "CNY", "T1"));
        runStep("eodHistGetDetailImportStep", "systemId", "RB");
        // Nothing is imported; the detail row fails with an error text and the check ends at 'E'.
        assertEquals(0, count("bs_gl_tran_hist", "1 = 1"));
        assertEquals(1, count("bs_file_check_detail", "status = 'F' AND error_desc IS NOT NULL"));
        assertEquals(1, count("bs_file_check", "end_flag = 'E'"));
    }

    @Test
    void eodLedgerAcctBalDetailImportStepLoadsTheAccountBalances() throws Exception {
        // Format arguments are the product, the account key (reused by %2$d, so key 1 also gives
        // A1), the amount type and the amount.
        String line = "IFBM|01|CNY|C1|%s||%d|A%2$d|||ZHC|%s|%s|20261216";
        // Three lines: LOAN key 1 PRI 100, LOAN key 1 INT 5, and key 2 with the unmapped product
        // NOPE.
        fileCheck("IFBM", "EOD_ACCT", "l1.txt", String.format(line, "LOAN", 1, "PRI", "100.00"), String.format(line, "LOAN", 1, "INT", "5.00"),
                String.format(line, "NOPE", 2, "PRI", "50.00"));
        // Only PRI under mapping T1 books to 1301. The existing account, key 9, was changed on the
        // run date.
        sql("INSERT INTO gl_prod_mapping VALUES ('LOAN', 'ALL', 'LOAN', 'T1')", "INSERT INTO gl_company VALUES ('C1', 'BU1')",
                "INSERT INTO gl_prod_code_mapping VALUES ('PRI', 'T1', 'ALL', '1301', NULL)",
                "INSERT INTO gl_ledger_acct (system_id, acct_internal_key, last_change_date) VALUES ('IFBM', 9, '2026-12-16')");
        runStep("eodLedgerAcctBalDetailImportStep", "systemId", "IFBM");
        // Only the key 1 LOAN account remains, with a union key built from system, product and
        // key. Key 9 is gone and the NOPE key is not created.
        assertEquals(1, count("gl_ledger_acct", "1 = 1"));
        assertEquals(1, count("gl_ledger_acct", "acct_internal_key = 1 AND prod_type = 'LOAN' AND union_internal_key = 'IFBMLOAN1'"));
        // Only the PRI amount becomes a 1301 balance, yet all three raw lines are kept under the
        // local file name. NOPE is rejected with SERVICE0007, so the check ends at 'E'.
        assertEquals(1, count("gl_ledger_acct_bal", "gl_code = '1301' AND balance = 100 AND source_system_id = 'IFBM'"));
        assertEquals(3, count("gl_ledger_acct_bal_ifbm", "file_name = '" + LOCAL + "l1.txt'"));
        assertEquals(1, count("gl_error_ledger_info", "busi_prod = 'NOPE' AND error_desc LIKE 'SERVICE0007%'"));
        assertEquals(1, count("bs_file_check", "end_flag = 'E'"));
    }

    @Test
    void inpHistCheckDetailImportStepImportsTheDaytimeTransactions() throws Exception {
        // An unmatched TRAN row in bs_mq_check exists before the import.
        mqCheck("TRAN");
        fileCheck("RB", "INP_TRAN_HIST", "h1.txt", String.format(HIST, "H1", "CNY", "T1"), String.format(HIST, "H2", "", "T2"));
        runStep("inpHistCheckDetailImportStep", "systemId", "RB");
        assertEquals(1, count("bs_gl_tran_hist", "gl_seq_no = 'H1' AND data_flag = 'INP' AND post_flag = 'N'"));
        assertEquals(1, count("gl_error_tran_hist", "gl_seq_no = 'H2' AND error_desc IS NOT NULL"));
        assertEquals(1, count("bs_file_check_detail", "status = 'E'"));
    }

    @Test
    void inpPostCheckDetailImportStepImportsTheDaytimeEntries() throws Exception {
        mqCheck("POST");
        // P1 is a valid debit, P2 is on branch 99 and P3 is a credit of 5.
        fileCheck("RB", "INP_POST_HIST", "p1.txt", "|P1|S1|RB||01|CNY|1301|D|5|20261216", "|P2|S2|RB||99|CNY|1301|D|5|20261216",
                "|P3|S3|RB||01|CNY|1301|C|5|20261216");
        runStep("inpPostCheckDetailImportStep", "systemId", "RB");
        // P1 is posted as INP with status 'O', and P1 and P3 are kept as source lines. P2 is
        // rejected.
        assertEquals(1, count("bs_gl_post", "reference = 'P1' AND data_flag = 'INP' AND status = 'O'"));
        assertEquals(2, count("bs_gl_post_source", "reference IN ('P1', 'P3')"));
        assertEquals(1, count("gl_error_post_hist", "reference = 'P2' AND error_desc IS NOT NULL"));
        assertEquals(1, count("bs_file_check_detail", "status = 'E'"));
    }

    @Test
    void inpHistAndGenpostForWipeStepHandlesTheWaitingReversals() {
        // Format arguments are the wipe's own seq number, the seq number it reverses and trade_no;
        // each row starts with wipe_flag 'N'.
        String wipe = "('RB', '%s', '2026-12-16', 'X', '%s', '01', 'CNY', 'LOAN', 'PRI', 'ZHC', 10, '%s', 'N')";
        sql("INSERT INTO bs_gl_tran_hist_wipe (system_id, gl_seq_no, tran_date, reversal, reversal_seq_no, branch, ccy, busi_prod, amt_type,"
                        + " accounting_status, amount, trade_no, wipe_flag) VALUES " + String.format(wipe, "W1", "O1", "TW1") + ", "
                        + String.format(wipe, "W2", "O2", "TW2"),
                "INSERT INTO bs_gl_tran_hist (system_id, gl_seq_no, tran_date) VALUES ('RB', 'O1', '2026-12-16')");
        // W1 reverses O1, which exists; W2 reverses O2, which does not.
        runStep("inpHistAndGenpostForWipeStep", "keyField", "gl_seq_no");
        // W1 ends at 'Y' with O1 marked reversal 'X', and an error row with GENPOST0002 is still
        // written for W1. W2 ends at 'F'.
        assertEquals(1, count("bs_gl_tran_hist_wipe", "gl_seq_no = 'W1' AND wipe_flag = 'Y'"));
        assertEquals(1, count("bs_gl_tran_hist_wipe", "gl_seq_no = 'W2' AND wipe_flag = 'F'"));
        assertEquals(1, count("bs_gl_tran_hist", "gl_seq_no = 'O1' AND reversal = 'X'"));
        assertEquals(1, count("gl_error_tran_hist", "gl_seq_no = 'W1' AND error_desc LIKE '%GENPOST0002%'"));
    }

    /**
     * Adds an unmatched bs_mq_check row for RB on the run date with the given hist type, as the
     * daytime imports expect.
     */
    private void mqCheck(String histType) {
        sql("INSERT INTO bs_mq_check (seq_no, channel, hist_type, tran_date, equal_flag) VALUES ('1', 'RB', '" + histType + "', '2026-12-16', 'N')");
    }

    /**
     * Writes the file under REMOTE and adds a finished check (end_flag 'Y', batch 2) plus one
     * detail row at 'Y' mapping the remote name to its LOCAL name, so detail-import steps pick it
     * up.
     */
    private void fileCheck(String system, String fileType, String name, String... lines) throws Exception {
        file(REMOTE + name, lines);
        sql("INSERT INTO bs_file_check (seq_no, system_id, file_type, batch_no, end_flag, tran_date) VALUES"
                        + " ('1', '" + system + "', '" + fileType + "', '2', 'Y', '2026-12-16')",
                "INSERT INTO bs_file_check_detail (gl_index_id, seq_no, batch_no, status, file_name, local_file_name) VALUES"
                        + " (1, '1', '2', 'Y', '" + REMOTE + name + "', '" + LOCAL + name + "')");
    }

    /**
     * Creates the parent folders, then writes the lines joined by newlines with no trailing
     * newline, replacing any file already at that path.
     */
    private static void file(String name, String... lines) throws Exception {
        Path file = Paths.get(name);
        Files.createDirectories(file.getParent());
        Files.write(file, String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
    }
}

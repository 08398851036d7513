/*
 * Tests the end-of-day posting file steps for several source systems. Each test writes source
 * files under target/gl-remote with remote, registers them in bs_file_check through check or
 * fileToImport, and runs one named step through BatchTestSupport. It then asserts on row counts
 * and flags, on the error code of failed runs, and on files created under target/gl-local or
 * target/gl-remote. The @BeforeEach method empties the listed tables, seeds branch 01 and subject
 * 1301 as the only reference rows, and deletes both directory trees of every system in SYSTEMS.
 */
package com.dalnovex.accounting.job.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalnovex.accounting.job.BatchTestSupport;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * End-of-day posting file steps on run date 2026-12-16: the source systems leave their files under target/gl-remote/SYSTEM/,
 * which bs_file_check names.
 */
class EodPostFileStepsTest extends BatchTestSupport {

    /**
     * Already quoted, so it can be concatenated straight into SQL as the run date.
     */
    private static final String DAY = "'2026-12-16'";
    /**
     * Every system directory the tests write files to; the setup removes both its remote and local
     * trees.
     */
    private static final String[] SYSTEMS = {"FIN", "VIS", "CRK", "CST", "CLM", "T24", "FRS"};

    @BeforeEach
    void data() throws Exception {
        // Sets the three system dates around the run date 2026-12-16 that DAY carries.
        systemDates("2026-12-15", "2026-12-16", "2026-12-17");
        // Emptying these tables keeps the "1 = 1" counts limited to rows a test inserts.
        for (String table : new String[]{"bs_file_check", "bs_file_check_detail", "bs_gl_post", "bs_gl_post_source", "gl_error_post_hist",
                "bs_eod_post_source", "bs_eod_post_error", "bs_eod_post_sum_source", "bs_eod_post_mult_sum", "bs_eod_post_sum_error",
                "bs_gl_post_vat", "bs_gl_tax_pre_post", "eod_tax_free_source", "gl_txn_credit", "bs_eod_post_sum_check", "gl_fm_branch",
                "gl_subject", "gl_file_define", "gl_irl_ccy_rate"}) {
            sql("DELETE FROM " + table);
        }
        // Branch 01 is the only branch, so any line with branch 99 fails validation in the tests
        // that expect error rows.
        sql("INSERT INTO gl_fm_branch (branch, branch_name, accounting_branch_flag) VALUES ('01', 'Head office', 'Y')",
                "INSERT INTO gl_subject (subject_code, bspl_type) VALUES ('1301', 'A')");
        for (String system : SYSTEMS) {
            deleteDir(Paths.get("target/gl-remote", system));
            deleteDir(Paths.get("target/gl-local", system));
        }
    }

    /**
     * Each row gives a pre-deal step, the file type of its check row, the system, and the tables
     * that must be empty after the step runs.
     */
    @ParameterizedTest
    @CsvSource({"bsGlPostFileAccessPreDealStep, EOD_POST, FIN, bs_gl_post_source gl_error_post_hist bs_eod_post_sum_source bs_eod_post_mult_sum bs_eod_post_sum_error",
            "eodPostFileAccessPreDealStep, EOD_SUM_POST_CRK, CRK, bs_eod_post_source bs_eod_post_error bs_eod_post_sum_source bs_eod_post_mult_sum",
            "eodPostCSTFileAccessPreDealStep, EOD_POST_CST, CST, bs_gl_post_vat gl_error_post_hist bs_gl_post bs_gl_tax_pre_post bs_eod_post_sum_error",
            "eodTaxFreeFileAccessPreDealStep, EOD_TAX_FREE_SUM, CLM, eod_tax_free_source gl_txn_credit"})
    void preDealStepsClearTheDayOfTheSystemsToLoad(String step, String fileType, String system, String tables) {
        String s = "'" + system + "'";
        // Run-date rows for the system are seeded in every table any pre-deal step may clear.
        // bs_eod_post_source, bs_eod_post_error and eod_tax_free_source take no system column, so
        // they are seeded the same way for each system.
        sql("INSERT INTO bs_gl_post_source (index_id, system_id, post_date) VALUES (1, " + s + ", " + DAY + ")",
                "INSERT INTO gl_error_post_hist (gl_index_id, system_id, accounting_date) VALUES (1, " + s + ", " + DAY + ")",
                "INSERT INTO bs_eod_post_source (tran_date) VALUES (" + DAY + ")",
                "INSERT INTO bs_eod_post_error (gl_index_id, tran_date) VALUES (1, " + DAY + ")",
                "INSERT INTO bs_gl_post_vat (trade_no, cr_dr_ind, gl_code, last_change_date) VALUES ('T1', 'D', '1301', " + DAY + ")",
                "INSERT INTO bs_gl_post (index_id, system_id, accounting_date, data_flag) VALUES (1, " + s + ", " + DAY + ", 'EOD')",
                "INSERT INTO bs_gl_tax_pre_post (index_id, system_id, post_date) VALUES (1, " + s + ", " + DAY + ")",
                "INSERT INTO eod_tax_free_source (tran_date) VALUES (" + DAY + ")",
                "INSERT INTO gl_txn_credit (system_id, reference) VALUES (" + s + ", 'R1')");
        // The three sum tables share these columns, so one insert string serves all of them.
        for (String table : new String[]{"bs_eod_post_sum_source", "bs_eod_post_mult_sum", "bs_eod_post_sum_error"}) {
            sql("INSERT INTO " + table + " (system_id, tran_date, branch, ccy, gl_code) VALUES (" + s + ", " + DAY + ", '01', 'CNY', '1301')");
        }
        // A check row with end_flag and ok_flag both 'N' marks the system's file type as one still
        // to load.
        check("1", system, fileType, "f", "N", "N");
        assertEquals(200, runStep(step).getStatusCodeValue());
        for (String table : tables.split(" ")) {
            // Only the listed tables are asserted; other seeded rows may remain.
            assertEquals(0, count(table, "1 = 1"), table);
        }
    }

    /**
     * An empty sumType cell arrives as null, so those rows test a detail file with no sum file.
     */
    @ParameterizedTest
    @CsvSource({"bsGlPostFileCheckStep, FIN, EOD_SUM_POST, EOD_POST", "eodPostFileCheckStep, CRK, EOD_SUM_POST_CRK, EOD_POST_CRK",
            "eodPostCSTFileCheckStep, CST, EOD_SUM_POST_CST, EOD_POST_CST", "bsGlPostSumFileCheckStep, VIS, , EOD_POST_AMOUNT_SUM",
            "eodPostSumFileCheckStep, CRK, , EOD_POST_AMOUNT_SUM", "eodPostSumCSTFileCheckStep, CST, , EOD_POST_AMOUNT_SUM",
            "eodTaxFreeSumFileCheckStep, CLM, , EOD_TAX_FREE_SUM"})
    void fileCheckStepsMarkTheDetailFilesReady(String step, String system, String sumType, String detailType) throws Exception {
        // The detail file has two lines, and num = 2 is later expected from that count.
        remote(system, "detail_20261216.txt", "a", "b");
        // *DATE* in the name pattern stands for the run date as yyyyMMdd, matching the written
        // name detail_20261216.txt.
        check("1", system, detailType, "detail_*DATE*", "N", "N");
        if (sumType != null) {
            // The sum file names the detail file and gives the same line count, 2.
            remote(system, "sum.txt", "detail_20261216.txt|2|4");
            check("2", system, sumType, "sum", "N", "N");
        }
        runStep(step);
        // Only the detail check (seq_no 1) is asserted, with ok_flag 'Y' and num 2.
        assertEquals(1, count("bs_file_check", "seq_no = '1' AND ok_flag = 'Y' AND num = 2"));
    }

    @Test
    void sumFileCheckFailsWhenTheFileIsMissing() {
        // No file named amount is written, so the step fails with SUMFILE0002 and leaves the check
        // at end_flag 'E' with ok_flag still 'N'.
        check("1", "CRK", "EOD_POST_AMOUNT_SUM", "amount", "N", "N");
        assertTrue(runStepError("eodPostSumFileCheckStep").startsWith("SUMFILE0002"));
        assertEquals(1, count("bs_file_check", "end_flag = 'E' AND ok_flag = 'N'"));
    }

    /**
     * Each row holds a step, system, file type, one pipe-separated source line in that type's
     * layout, and the tables that must receive it. Every line carries branch 01 somewhere.
     */
    @ParameterizedTest
    @CsvSource({"bsGlPostSourceAccessStep, FIN, EOD_POST, |P1|S1||C1|01|CNY|1301|D|5|20261216, bs_gl_post_source",
            "eodPostSourceAccessStep, CRK, EOD_POST_CRK, S1|01|CNY|1301|D|5|20261216, bs_eod_post_source",
            "eodPostSourceCSTAccessStep, CST, EOD_POST_CST, T1|01||X|20261216|D|1301|5, bs_gl_post_vat",
            "bsGlPostSumSourceAccessStep, VIS, EOD_POST_AMOUNT_SUM, 01|CNY|1301|5|0, bs_eod_post_sum_source",
            "eodPostSumSourceAccessStep, CRK, EOD_POST_AMOUNT_SUM, 01|CNY|1301|5|0, bs_eod_post_sum_source",
            "eodPostSumSourceCSTAccessStep, CST, EOD_POST_AMOUNT_SUM, 01|CNY|1301|5|0, bs_eod_post_sum_source",
            "eodTaxFreeSourceAccessStep, CLM, EOD_TAX_FREE_SUM, R1|01|CNY|1301|5|free, eod_tax_free_source gl_txn_credit"})
    void sourceAccessStepsLoadTheReadyFiles(String step, String system, String fileType, String line, String tables) throws Exception {
        remote(system, "f_20261216.txt", line);
        // end_flag 'N' with ok_flag 'Y' marks a file that has passed its check but is not yet
        // loaded.
        check("1", system, fileType, "f_*DATE*", "N", "Y");
        runStep(step);
        for (String table : tables.split(" ")) {
            assertEquals(1, count(table, "branch = '01'"), table);
        }
        // Loading the file moves its check to end_flag 'Y'.
        assertEquals(1, count("bs_file_check", "end_flag = 'Y'"));
    }

    /**
     * The delimiter is ';' because the SQL in each row contains commas.
     */
    @ParameterizedTest
    @CsvSource(delimiter = ';', value = {
            "bsGlPostAmountCheckStep; VIS; EOD_POST; INSERT INTO bs_gl_post_source (index_id, system_id, post_date, branch, ccy, gl_code, cr_dr_ind, amount) VALUES (1, 'VIS', '2026-12-16', '01', 'CNY', '1301', 'D', 4)",
            "eodPostAmountCheckStep; CRK; EOD_POST_CRK; INSERT INTO bs_eod_post_source (tran_date, branch, ccy, gl_code, cr_dr_ind, amount) VALUES ('2026-12-16', '01', 'CNY', '1301', 'D', 4)",
            "eodPostCSTAmountCheckStep; CST; EOD_POST_CST; INSERT INTO bs_gl_post_vat (trade_no, last_change_date, batch_desc, branch, gl_code, cr_dr_ind, amount) VALUES ('T1', '2026-12-16', 'EOD_POST_CST', '01', '1301', 'D', 4)"})
    void amountCheckStepsRecordTheBranchDifferences(String step, String system, String fileType, String detail) {
        check("1", system, fileType, "f", "Y", "Y");
        // The detail side debits 4 while the sum file row debits 5 for the same branch, currency
        // and subject.
        sql(detail, "INSERT INTO bs_eod_post_sum_source (system_id, tran_date, branch, ccy, gl_code, dr_amount, cr_amount) VALUES ('"
                + system + "', " + DAY + ", '01', 'CNY', '1301', 5, 0)");
        runStep(step, "keyField", "branch");
        // The detail rows are summed per key into bs_eod_post_mult_sum: one debit of 4.
        assertEquals(1, count("bs_eod_post_mult_sum", "system_id = '" + system + "' AND dr_amount = 4 AND dr_count = 1"));
        // The mismatch is stored with both sides, the sum amount 5 against the detail amount 4.
        assertEquals(1, count("bs_eod_post_sum_error", "system_id = '" + system + "' AND sum_dr_amount = 5 AND dr_amount = 4"));
    }

    /**
     * For VIS and CRK, two source rows that differ only in their key are inserted. Each case
     * expects a single EOD post row, and keyField names the key column of that system's source
     * table.
     */
    @ParameterizedTest
    @CsvSource(delimiter = ';', value = {
            "bsGlPostConsolidatedAccountStep; VIS; EOD_POST; index_id; INSERT INTO bs_gl_post_source (index_id, reference, system_id, post_date, branch, ccy, gl_code, cr_dr_ind, amount) VALUES (1, 'P1', 'VIS', '2026-12-16', '01', 'CNY', '1301', 'D', 5), (2, 'P1', 'VIS', '2026-12-16', '01', 'CNY', '1301', 'D', 5)",
            "eodPostConsolidatedAccountStep; CRK; EOD_POST_CRK; gl_index_id; INSERT INTO bs_eod_post_source (channel_seq_no, tran_date, post_date, branch, ccy, gl_code, cr_dr_ind, amount) VALUES ('S1', '2026-12-16', '2026-12-16', '01', 'CNY', '1301', 'D', 5), ('S1', '2026-12-16', '2026-12-16', '01', 'CNY', '1301', 'D', 5)",
            "eodPostCSTConsolidatedAccountStep; CST; EOD_POST_CST; trade_no; INSERT INTO bs_gl_post_vat (trade_no, channel_seq_no, last_change_date, batch_desc, post_date, branch, gl_code, cr_dr_ind, amount) VALUES ('T1', 'S1', '2026-12-16', 'EOD_POST_CST', '2026-12-16', '01', '1301', 'D', 5)"})
    void consolidatedAccountStepsPostTheLoadedEntries(String step, String system, String fileType, String keyField, String detail) {
        check("1", system, fileType, "f", "Y", "Y");
        sql(detail);
        runStep(step, "keyField", keyField);
        assertEquals(1, count("bs_gl_post", "system_id = '" + system + "' AND data_flag = 'EOD' AND status = 'O' AND accounting_date = " + DAY));
        // A successful post moves the file check from 'Y' to 'I'.
        assertEquals(1, count("bs_file_check", "end_flag = 'I'"));
    }

    @Test
    void eodPostConsolidatedAccountStepRecordsTheFailedEntries() {
        check("1", "CRK", "EOD_POST_CRK", "f", "Y", "Y");
        // Branch 99 is unknown, so the entry cannot be posted.
        sql("INSERT INTO bs_eod_post_source (channel_seq_no, tran_date, post_date, branch, ccy, gl_code, cr_dr_ind, amount)"
                + " VALUES ('S1', " + DAY + ", " + DAY + ", '99', 'CNY', '1301', 'D', 5)");
        runStep("eodPostConsolidatedAccountStep", "keyField", "gl_index_id");
        // The failed source row is copied into bs_eod_post_error with an ENTRY0003 message.
        assertEquals(1, count("bs_eod_post_error", "channel_seq_no = 'S1' AND error_desc LIKE 'ENTRY0003%'"));
        assertEquals(1, count("bs_file_check", "end_flag = 'E'"));
        // The detail error description is expected to name the system CRK.
        assertEquals(1, count("bs_file_check_detail", "status = 'E' AND error_desc LIKE '%CRK%'"));
    }

    @Test
    void eodPostCSTConsolidatedAccountStepStopsOnAmountDifferences() {
        check("1", "CST", "EOD_POST_CST", "f", "Y", "Y");
        // A leftover amount difference for CST exists before the run.
        sql("INSERT INTO bs_eod_post_sum_error (system_id, tran_date, branch, ccy, gl_code) VALUES ('CST', " + DAY + ", '01', 'CNY', '1301')",
                "INSERT INTO bs_gl_post_vat (trade_no, channel_seq_no, last_change_date, batch_desc, post_date, branch, gl_code, cr_dr_ind, amount)"
                        + " VALUES ('T1', 'S1', " + DAY + ", 'EOD_POST_CST', " + DAY + ", '01', '1301', 'D', 5)");
        runStep("eodPostCSTConsolidatedAccountStep", "keyField", "trade_no");
        // Because of the difference, nothing is posted and the check turns 'E'.
        assertEquals(0, count("bs_gl_post", "1 = 1"));
        assertEquals(1, count("bs_file_check", "end_flag = 'E'"));
    }

    @Test
    void eodPostCheckImportStepImportsTheDayRates() throws Exception {
        // Runs first, before any gl_file_define row exists, and fails with FILE0001.
        assertTrue(runStepError("eodPostCheckImportStep").startsWith("FILE0001"));
        // The rate file is named for the run date and holds one USD line.
        remote("T24", "irl_20261216.txt", "ALL|USD|CTR||7.1");
        sql("INSERT INTO gl_file_define (system_id, busi_type, file_type, busi_file_type, outside_path_format, outside_name_format)"
                + " VALUES ('T24', 'IRL', 'EOD', 'DAT', 'target/gl-remote/T24/', 'irl_*DATE*.txt')");
        runStep("eodPostCheckImportStep");
        // The imported rate takes the run date as its effect date.
        assertEquals(1, count("gl_irl_ccy_rate", "ccy = 'USD' AND effect_date = " + DAY + " AND middle_rate = 7.1"));
    }

    @Test
    void eodPostGetDetailImportOkStepCreatesTheOkFile() {
        // The OK file's path and name come from outside_path_format and outside_name_format, with
        // *DATE* replaced by 20261216.
        sql("INSERT INTO gl_file_define (system_id, busi_type, file_type, busi_file_type, outside_path_format, outside_name_format)"
                + " VALUES ('FRS', 'EOD_SUM_POST_HIST', 'EOD', 'OK', 'target/gl-remote/FRS/', 'post_*DATE*.ok')");
        runStep("eodPostGetDetailImportOkStep");
        assertTrue(Files.exists(Paths.get("target/gl-remote/FRS/post_20261216.ok")));
    }

    @ParameterizedTest
    @CsvSource({"eodPostGetTotalCheckStep, EOD_SUM_POST_HIST, EOD_POST_HIST", "eodPostCDCGetTotalCheckStep, EOD_SUM_POST_HIST_CST, EOD_POST_HIST_CST"})
    void totalCheckStepsCompareTheDetailRowsWithTheSumFile(String step, String sumType, String detailType) throws Exception {
        // The sum file name is built as CST_ + sum file type + run date, and it holds the line
        // "2|10".
        remote("CST", "CST_" + sumType + "20261216.txt", "2|10");
        // The detail directory holds one file of two lines, the count that both checks are
        // expected to reflect.
        remote("CST/hist", "d.txt", "a", "b");
        sql("INSERT INTO bs_file_check (seq_no, system_id, file_type, file_name, local_file_name, batch_no, end_flag, tran_date) VALUES"
                + " ('1', 'CST', '" + sumType + "', 'target/gl-remote/CST/', 'target/gl-local/CST/', '0', 'N', " + DAY + "),"
                + " ('2', 'CST', '" + detailType + "', 'target/gl-remote/CST/hist', 'target/gl-local/CST/hist/', '0', 'N', " + DAY + ")");
        runStep(step);
        // The sum check moves to end_flag 'I' and records num 2 from the sum file.
        assertEquals(1, count("bs_file_check", "seq_no = '1' AND end_flag = 'I' AND num = 2"));
        // The detail check turns 'Y' with real_num 2, the lines counted in the directory.
        assertEquals(1, count("bs_file_check", "seq_no = '2' AND end_flag = 'Y' AND real_num = 2"));
    }

    @Test
    void eodPostGetTotalDetailCheckStepDownloadsTheSumDetailFiles() throws Exception {
        remote("CST", "sd_20261216.txt", "x");
        // Rows 1 and 2 are INP checks already at 'I'/'Y'. Row 3 is the run date's pending
        // sum-detail check, and row 4 is the same file type from the previous day with batch 7.
        sql("INSERT INTO bs_file_check (seq_no, system_id, file_type, file_name, local_file_name, batch_no, end_flag, ok_flag, tran_date) VALUES"
                + " ('1', 'CST', 'INP_POST_HIST', NULL, NULL, '0', 'I', 'Y', " + DAY + "), ('2', 'CST', 'INP_SUM_POST_HIST', NULL, NULL, '0', 'I', 'Y', " + DAY + "),"
                + " ('3', 'CST', 'EOD_SUM_DETAIL_POST', 'sd_*DATE*', 'target/gl-local/CST/', '0', 'N', 'Y', " + DAY + "),"
                + " ('4', 'CST', 'EOD_SUM_DETAIL_POST', 'sd_*DATE*', 'target/gl-local/CST/', '7', 'I', 'Y', '2026-12-15')");
        runStep("eodPostGetTotalDetailCheckStep");
        // The previous day's check must keep its batch, flag and date.
        assertEquals(1, count("bs_file_check", "seq_no = '4' AND end_flag = 'I' AND batch_no = '7' AND tran_date = '2026-12-15'"));
        // The run date's check gets batch 1 and a detail row with the local name that *DATE*
        // expands to.
        assertEquals(1, count("bs_file_check_detail", "seq_no = '3' AND batch_no = '1' AND status = 'Y' AND local_file_name = 'target/gl-local/CST/sd_20261216.txt'"));
        assertEquals(1, count("bs_file_check", "seq_no = '3' AND end_flag = 'Y' AND batch_no = '1'"));
        assertTrue(Files.exists(Paths.get("target/gl-local/CST/sd_20261216.txt")));
    }

    @Test
    void eodPostGetDetailImportStepPostsTheDetailFile() throws Exception {
        // Two identical P1 lines and one P2 line with the unknown branch 99.
        remote("CST", "h.txt", "|P1|S1|CST||01|CNY|1301|D|5|20261216", "|P1|S1|CST||01|CNY|1301|D|5|20261216",
                "|P2|S2|CST||99|CNY|1301|D|5|20261216");
        fileToImport("EOD_POST_HIST", "h.txt");
        sql("INSERT INTO bs_file_check (seq_no, system_id, file_type, end_flag, tran_date) VALUES ('2', 'CST', 'EOD_SUM_POST_HIST', 'I', " + DAY + "),"
                + " ('3', 'CST', 'EOD_SUM_POST_HIST', 'I', '2026-12-15')");
        runStep("eodPostGetDetailImportStep");
        assertEquals(1, count("bs_file_check", "seq_no = '2' AND end_flag = 'E'"));
        // Only the run date's EOD_SUM_POST_HIST check is marked 'E'; the previous day's row stays
        // 'I'.
        assertEquals(1, count("bs_file_check", "seq_no = '3' AND end_flag = 'I' AND tran_date = '2026-12-15'"));
        // The two P1 lines give a single EOD post.
        assertEquals(1, count("bs_gl_post", "reference = 'P1' AND data_flag = 'EOD' AND status = 'O' AND accounting_date = " + DAY));
        // All three lines are kept as source rows.
        assertEquals(3, count("bs_gl_post_source", "system_id = 'CST'"));
        assertEquals(1, count("gl_error_post_hist", "reference = 'P2' AND error_desc IS NOT NULL"));
        assertEquals(1, count("bs_file_check_detail", "status = 'E'"));
    }

    @Test
    void eodPostTotalDetailCheckImportStepComparesTheSumsWithThePosts() throws Exception {
        // One sum line for subject 1301 and one for subject 2201.
        remote("CST", "sd.txt", "CST|20261216|01|CNY|1301||0|5|0|1", "CST|20261216|01|CNY|2201||3|0|1|0");
        fileToImport("EOD_SUM_DETAIL_POST", "sd.txt");
        // The only post is a debit of 5 on 1301, so only that sum line can be matched.
        sql("INSERT INTO bs_gl_post (index_id, system_id, branch, ccy, gl_code, cr_dr_ind, amount, post_date) VALUES (1, 'CST', '01', 'CNY', '1301', 'D', 5, "
                + DAY + ")");
        runStep("eodPostTotalDetailCheckImportStep");
        assertEquals(1, count("bs_eod_post_sum_check", "gl_code = '1301' AND equal_flag = 'Y' AND dr_tran_amt = 5 AND dr_tran_count = 1"));
        // No post exists for 2201, so its check is unequal with cr_tran_amt 0, and that mismatch
        // marks the detail row 'E'.
        assertEquals(1, count("bs_eod_post_sum_check", "gl_code = '2201' AND equal_flag = 'N' AND cr_tran_amt = 0"));
        assertEquals(1, count("bs_file_check_detail", "status = 'E'"));
    }

    /** A ready detail file of system CST: its check (seq_no 1, batch 1) and detail row, the file in the exchange area. */
    private void fileToImport(String fileType, String name) {
        sql("INSERT INTO bs_file_check (seq_no, system_id, file_type, batch_no, end_flag, ok_flag, tran_date) VALUES ('1', 'CST', '" + fileType
                        + "', '1', 'Y', 'Y', " + DAY + ")",
                "INSERT INTO bs_file_check_detail (gl_index_id, seq_no, batch_no, status, file_name, local_file_name) VALUES (1, '1', '1', 'Y',"
                        + " 'target/gl-remote/CST/" + name + "', 'target/gl-local/CST/" + name + "')");
    }

    private void check(String seqNo, String system, String fileType, String fileName, String endFlag, String okFlag) {
        // Every check row gets batch_no '0' and the run date. fileName may be a plain name or a
        // pattern with *DATE*.
        sql("INSERT INTO bs_file_check (seq_no, system_id, file_type, file_name, batch_no, end_flag, ok_flag, tran_date) VALUES ('" + seqNo
                + "', '" + system + "', '" + fileType + "', '" + fileName + "', '0', '" + endFlag + "', '" + okFlag + "', " + DAY + ")");
    }

    private static void remote(String dir, String name, String... lines) throws Exception {
        // dir may be nested, as "CST/hist" is. Lines are joined with "\n", with no trailing
        // newline.
        Path file = Paths.get("target/gl-remote", dir, name);
        Files.createDirectories(file.getParent());
        Files.write(file, String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
    }

    private static void deleteDir(Path dir) throws Exception {
        if (Files.exists(dir)) {
            try (Stream<Path> paths = Files.walk(dir)) {
                // Reverse path order removes children before their parent directory; failed
                // deletes are ignored.
                paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
    }
}

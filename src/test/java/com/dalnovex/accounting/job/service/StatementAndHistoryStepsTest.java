/*
 * Runs single batch steps of the accounting job against a test database and local folders, then
 * checks the rows and files each step leaves. data() runs before every test and gives each one the
 * same starting state: three system dates, a finished batch flag, a fixed list of emptied tables,
 * three source systems and two branches. Tests seed rows with sql(), often through the shared
 * FILE_CHECK prefix, and write input files under target/ with write(). They run a step by name
 * through runStep or runStepError and assert with count() on table predicates. The sonic field is
 * read to see which job-start requests a step made.
 */
package com.dalnovex.accounting.job.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalnovex.accounting.job.BatchTestSupport;
import com.dalnovex.comet.batch.util.FileUtil;
import com.dalnovex.sonic.sdk.services.LoggingSonicSDKService;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.annotation.Resource;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * Statement files, file status checks, OK-file and scheduler steps, credit files, financial product transfers and the
 * source systems' transaction histories, on run date 2026-12-16 (last run date 2026-12-15).
 */
class StatementAndHistoryStepsTest extends BatchTestSupport {

    /**
     * Callers append one or more value tuples in this eleven-column order, so in each tuple
     * end_flag is the sixth value, ok_flag the seventh, running_flag the ninth and ok_file_name
     * the tenth.
     */
    private static final String FILE_CHECK = "INSERT INTO bs_file_check (seq_no, system_id, file_type, file_name, local_file_name,"
            + " end_flag, ok_flag, send_type, running_flag, ok_file_name, tran_date) VALUES ";

    /**
     * Injected by name; the tests only read its requests() list, taking the last entry as the
     * newest job-start request.
     */
    @Resource
    private LoggingSonicSDKService sonic;

    /**
     * Runs before every test so that no case sees rows left by an earlier one.
     */
    @BeforeEach
    void data() {
        // Tests that need a year end call systemDates again, which holds only for that test
        // because this method runs first each time.
        systemDates("2026-12-15", "2026-12-16", "2026-12-17");
        // Applies to every gl_system row; the status tests later expect a count of one row with
        // file_error_flag 'Y' or 'N'.
        sql("UPDATE gl_system SET batch_finished_flag = 'Y', muti_settle_mode = '0'");
        for (String table : new String[]{"gl_file_define", "bs_file_check", "bs_file_check_detail", "gl_source_system_def", "gl_system_def",
                "gl_time_job_info", "gl_error_tran_hist", "gl_error_post_hist", "gl_error_log", "gl_fm_branch", "gl_credit_source",
                "gl_aslipr_info_old", "gl_aslipr_info_error", "gl_business_situation_old", "gl_business_situation_error",
                "gl_income_statement_old", "gl_income_statement_error", "gl_profits_statement_old", "gl_profits_statement_error",
                "gl_tax_define", "bs_gl_tax_pre_post", "gl_fin_sale", "gl_tax_adjust_statistics", "gl_tran_hist_cbi", "gl_tran_hist_ifbm",
                "gl_tran_hist_rlcs", "gl_tran_hist_t24", "bs_gl_tran_hist", "bs_gl_tran_hist_source", "bs_gl_post", "gl_prod_accounting",
                "gl_subject", "gl_tax_rate_define", "gl_aslipr_info_source", "gl_business_situation_source", "gl_income_statement_source",
                "gl_profits_statement_source"}) {
            // Table names come only from the fixed array, so each pass issues one plain DELETE;
            // gl_system is not in the list and keeps its row.
            sql("DELETE FROM " + table);
        }
        // RB is the only source system with time_flag 'Y'. Branches 01 and 02 both map to
        // accounting branch 00, which the SX statistics step uses to sum them into one row.
        sql("INSERT INTO gl_source_system_def (system_id, time_flag) VALUES ('GL', 'N'), ('RB', 'Y'), ('CL', 'N')",
                "INSERT INTO gl_fm_branch (branch, accounting_branch_flag, accounting_branch) VALUES ('01', 'Y', '00'), ('02', 'N', '00')");
    }

    /**
     * Parent folders are created first because Files.write does not create them. Each argument
     * becomes one line, and an existing file is replaced, so a lone "" argument gives a file with
     * one empty line.
     */
    private static void write(String path, String... lines) throws Exception {
        Files.createDirectories(Paths.get(path).getParent());
        Files.write(Paths.get(path), Arrays.asList(lines));
    }

    /**
     * Each '#'-separated case gives the step, busi_type, file day, ';'-joined file rows, base
     * table name and a predicate that exactly one row of the _old table must match.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '#', value = {
            "asliprInfoProcessStep#RPT_ASLIPR#20261215#01|BOSACN|$A01|Cash|20261215|10|20#gl_aslipr_info#project_no = 'SA01' AND ccy = 'CBT' AND report_freq = 'DL' AND report_date = '2026-12-15' AND period_end_balance = 20",
            "businessSituationProcessStep#RPT_BUSINESS#20261215#01|BOSTCN|1001||Cash|2026|1|2|3|4#gl_business_situation#gl_code = '1001' AND ccy = 'OCT' AND report_freq = 'FY' AND report_date = '2026-12-31' AND year_end_flag = 'Y' AND gl_index_id IS NOT NULL",
            "businessSituationBeforeProcessStep#RPT_BUSINESS_BEFORE#20261216#01|CNY||1001|Cash|202611|1|2|3|4;01|CNY||1002|Cash||1|2|3|4#gl_business_situation#gl_code = '1001' AND ccy = 'CNY' AND report_freq = 'ML' AND report_date = '2026-11-30'",
            "incomeStatementProcessStep#RPT_INCOME#20261215#01|USD|I01|Fee|20264|5|6;01|USD|I03|Fee|2026121|5|6;01|USD|I04|Fee|20268|5|6#gl_income_statement#project_no = 'I01' AND ccy = 'USD' AND report_freq = 'QL' AND report_date = '2026-12-31' AND balance = 6",
            "profitsStatementProcessStep#RPT_PROFIT#20261215#01|BOSTUS|I02A1|Profit|20265|100#gl_profits_statement#project_no = 'I02A1' AND ccy = 'UBT' AND report_freq = 'HY' AND report_date = '2026-06-30' AND balance = 100"})
    void statementProcessStepsLoadTheFileIntoTheOldTableAndRecordTheRejectedRows(String step, String busiType, String day, String rows,
                                                                                 String table, String oldRow) throws Exception {
        // Matches the inside_name_format registered below once *DATE* is replaced by the day, e.g.
        // target/rpt/RPT_ASLIPR_20261215.txt.
        String path = "target/rpt/" + busiType + "_" + day + ".txt";
        // Every case gets one extra line with an empty first field. The ASLIPR case therefore
        // writes two lines and the three-row income case four, where the I03 and I04 rows must
        // also be rejected.
        String[] lines = (rows + ";|CNY|||x|20261215").split(";");
        write(path, lines);
        // The path and name formats must point at the file just written; otherwise the step
        // records a failed check, as the next test shows.
        sql("INSERT INTO gl_file_define (system_id, busi_type, file_type, busi_file_type, inside_path_format, inside_name_format)"
                + " VALUES ('GL', '" + busiType + "', 'EOD', 'DAT', 'target/rpt/', '" + busiType + "_*DATE*.txt')");
        assertEquals(200, runStep(step).getStatusCodeValue());
        // The predicates test derived values rather than copied ones: report_freq and report_date
        // often differ from the file's day, e.g. year 2026 in the business file gives report_date
        // 2026-12-31 and year_end_flag 'Y'.
        assertEquals(1, count(table + "_old", oldRow));
        // All lines but one are rejected with an error_desc, so for the income case this is 4 - 1
        // = 3 error rows.
        assertEquals(lines.length - 1, count(table + "_error", "error_desc IS NOT NULL"));
        // The _source table keeps every line read, accepted or rejected.
        assertEquals(lines.length, count(table + "_source", "1 = 1"));
    }

    @Test
    void aMissingStatementFileIsRecordedAsAFailedCheck() {
        // target/rpt/none/ is never written by these tests, so the file cannot be found.
        sql("INSERT INTO gl_file_define (system_id, busi_type, file_type, busi_file_type, inside_path_format, inside_name_format)"
                + " VALUES ('GL', 'RPT_ASLIPR', 'EOD', 'DAT', 'target/rpt/none/', 'ASLIPR_*DATE*.txt')");
        // The step still returns 200. The failure shows up as a detail row whose error_desc joins
        // busi_type, the path with *DATE* replaced by 20261215, and a message, separated by
        // hyphens.
        assertEquals(200, runStep("asliprInfoProcessStep").getStatusCodeValue());
        assertEquals(1, count("bs_file_check_detail", "error_desc = 'RPT_ASLIPR-target/rpt/none/ASLIPR_20261215.txt-资产负债表文件解析失败'"));
    }

    @ParameterizedTest
    @CsvSource({"asliprInfoTotalCheckStep, RPT_ASLIPR", "businessSituationBeforeTotalCheckStep, RPT_BUSINESS_BEFORE",
            "businessSituationTotalCheckStep, RPT_BUSINESS", "incomeStatementTotalCheckStep, RPT_INCOME", "profitStatementTotalCheckStep, RPT_PROFIT"})
    void statementTotalCheckStepsRecordTheMissingSummaryAndDetailFiles(String step, String busiType) {
        // Runs the checks on year-end dates, which is why the expected names below carry 20261231.
        systemDates("2026-12-31", "2026-12-31", "2027-01-01");
        // Two definitions per case, both in the folder that never exists: a summary flag file
        // whose busi_type ends in _CHK with type FLG, and the data file with type DAT.
        sql("INSERT INTO gl_file_define (system_id, busi_type, file_type, busi_file_type, inside_path_format, inside_name_format) VALUES"
                + " ('GL', '" + busiType + "_CHK', 'EOD', 'FLG', 'target/rpt/none/', 'S_*DATE*.flg'),"
                + " ('GL', '" + busiType + "', 'EOD', 'DAT', 'target/rpt/none/', 'D_*DATE*.txt')");
        assertEquals(200, runStep(step).getStatusCodeValue());
        // Each missing file is reported on its own, with its own busi_type and file type in
        // error_desc.
        assertEquals(1, count("bs_file_check_detail", "error_desc = '" + busiType + "_CHK-target/rpt/none/S_20261231.flg-FLG文件摘要未收到'"));
        assertEquals(1, count("bs_file_check_detail", "error_desc = '" + busiType + "-target/rpt/none/D_20261231.txt-DAT文件摘要未收到'"));
    }

    @ParameterizedTest
    @CsvSource({"batchFileStatusCheckStep, EOD_POST_HIST, 2", "batchFileStatusBeforeCheckStep, SUBJECT_AMOUNT_TAX, 2",
            "batchFileStatusAfterCheckStep, SUBJECT_AMOUNT_AFTER, 0"})
    void fileStatusStepsStopWhileAFileIsStillInProcess(String step, String fileType, int errorsLeft) {
        // Row 1 is still in process (end_flag 'I') and has the file type under test. Row 2 is
        // finished and of another type, so only RB's type appears in the message.
        sql(FILE_CHECK + "('1', 'RB', '" + fileType + "', NULL, NULL, 'I', 'Y', 'FILE', 'N', NULL, '2026-12-16'),"
                        + " ('2', 'CL', 'OTHER_TYPE', NULL, NULL, 'Y', 'Y', 'FILE', 'N', NULL, '2026-12-16')",
                "INSERT INTO gl_error_tran_hist (gl_index_id, system_id, gl_seq_no, tran_date) VALUES (1, 'RB', 'S1', '2026-12-16')",
                "INSERT INTO gl_error_post_hist (gl_index_id, post_date) VALUES (1, '2026-12-16')");
        // While row 1 is unfinished the step fails and sets file_error_flag on gl_system.
        assertTrue(runStepError(step).contains("SERVICE0034:文件处理未结束:RB的" + fileType + ";"));
        assertEquals(1, count("gl_system", "file_error_flag = 'Y'"));
        // Ending every file lets the second run succeed and clear the flag.
        sql("UPDATE bs_file_check SET end_flag = 'Y'");
        assertEquals(200, runStep(step).getStatusCodeValue());
        assertEquals(1, count("gl_system", "file_error_flag = 'N'"));
        // Sum of both error history tables after the successful run: 2 means both seeded rows
        // stayed, 0 means the after-check step removed both.
        assertEquals(errorsLeft, count("gl_error_tran_hist", "1 = 1") + count("gl_error_post_hist", "1 = 1"));
    }

    @Test
    void fileErrorDealStepStartsTheErrorJobOnceForEachTimedSystem() {
        // RB has two files in process and CL one, but the test expects one job start only, for RB,
        // carrying seq_no 1.
        sql(FILE_CHECK + "('1', 'RB', 'EOD_POST_HIST', NULL, NULL, 'I', 'Y', 'FILE', 'N', NULL, '2026-12-16'),"
                        + " ('2', 'RB', 'EOD_TRAN_HIST', NULL, NULL, 'I', 'Y', 'FILE', 'N', NULL, '2026-12-16'),"
                        + " ('3', 'CL', 'EOD_POST_HIST', NULL, NULL, 'I', 'Y', 'FILE', 'N', NULL, '2026-12-16')",
                "INSERT INTO gl_time_job_info (job_name, job_id) VALUES ('INP_SINGLE_SYSTEM_FILE_ERROR_DEAL', 'JOB-ERR')");
        // Counting before and after isolates the requests made by this step from any made earlier
        // in the same context.
        int before = sonic.requests().size();
        assertEquals(200, runStep("fileErrorDealStep").getStatusCodeValue());
        assertEquals(1, sonic.requests().size() - before);
        String request = sonic.requests().get(sonic.requests().size() - 1);
        // The request starts with the job_id registered under the job name, then carries the
        // system and the seqNo field in JSON form.
        assertTrue(request.startsWith("startJob JOB-ERR ") && request.contains("systemId=RB") && request.contains("\"seqNo\":\"1\""));
    }

    @Test
    void fileOkPreCheckListsTheSystemsWhoseOkFileIsMissing() {
        // Neither row has its OK file yet (ok_flag 'N'). RB has a gl_system_def description and
        // type EOD_POST_HIST, while CL's row has type EOD_FIVE_CATEGORY and is not listed in the
        // error.
        sql("INSERT INTO gl_system_def (system_id, system_id_desc) VALUES ('RB', 'Core')",
                FILE_CHECK + "('1', 'RB', 'EOD_POST_HIST', NULL, NULL, 'N', 'N', 'FILE', 'N', NULL, '2026-12-16'),"
                        + " ('2', 'CL', 'EOD_FIVE_CATEGORY', NULL, NULL, 'N', 'N', 'FILE', 'N', NULL, '2026-12-16')");
        // Each listed entry joins system_id and system_id_desc with a hyphen and ends with "; ".
        assertEquals("SERVICE0036:OK文件未到达的系统:RB-Core; ", runStepError("fileOkPreCheck"));
        // Once RB's row is removed only CL's row is left, and the check passes.
        sql("DELETE FROM bs_file_check WHERE seq_no = '1'");
        assertEquals(200, runStep("fileOkPreCheck").getStatusCodeValue());
    }

    @Test
    void fileOkTimeForCheckFetchesTheOkFilesThatArrived() throws Exception {
        // Only RB's remote OK folder holds a file; CL's has none.
        write("target/gl-remote/RB/OK/RB_20261216.ok", "");
        // ok_file_name holds the remote folder. The OK file name is built from system_id and the
        // run date, as the detail rows below show: RB_20261216.ok and CL_20261216.ok.
        sql(FILE_CHECK + "('1', 'RB', 'EOD_POST_HIST', 'P_*DATE*', 'target/gl-local/RB/*DATE*/IN/p.txt', 'N', 'N', 'FILE', 'N',"
                + " 'target/gl-remote/RB/OK/', '2026-12-16'), ('2', 'CL', 'EOD_POST_HIST', 'P_*DATE*', 'target/gl-local/CL/*DATE*/IN/p.txt',"
                + " 'N', 'N', 'FILE', 'N', 'target/gl-remote/CL/OK/', '2026-12-16')");
        assertEquals(200, runStep("fileOkTimeForCheck").getStatusCodeValue());
        assertEquals(1, count("bs_file_check", "seq_no = '1' AND ok_flag = 'Y'"));
        // A missing OK file leaves the row pending in both flags instead of failing the step.
        assertEquals(1, count("bs_file_check", "seq_no = '2' AND ok_flag = 'N' AND end_flag = 'N'"));
        assertEquals(1, count("bs_file_check_detail", "file_name = 'target/gl-remote/RB/OK/RB_20261216.ok' AND status = 'Y'"));
        assertEquals(1, count("bs_file_check_detail", "file_name = 'target/gl-remote/CL/OK/CL_20261216.ok' AND status = 'N'"));
        // The arrived file is copied into the local tree: local_file_name with *DATE* replaced by
        // 20261216 and OK in place of IN.
        assertTrue(new File("target/gl-local/RB/20261216/OK/RB_20261216.ok").exists());
        // Resetting ok_flag makes row 2 pending again, now for XY, which has no
        // gl_source_system_def row, so the next run fails.
        sql("UPDATE bs_file_check SET system_id = 'XY', ok_flag = 'N' WHERE seq_no = '2'");
        assertEquals("SERVICE0011:来源系统[XY]未定义", runStepError("fileOkTimeForCheck"));
    }

    @Test
    void fileOkTimeForRunStartsTheSingleSystemFileJob() {
        // file_name P_*DATE* must become P_20261216 in the job request.
        sql(FILE_CHECK + "('1', 'RB', 'EOD_POST_HIST', 'P_*DATE*', 'target/gl-local/RB/*DATE*/IN/p.txt', 'N', 'N', 'FILE', 'N', NULL, '2026-12-16')");
        // With no gl_time_job_info row for the job name, the step fails instead of starting a job.
        assertEquals("SONICSDK0001:调度作业[INP_SINGLE_SYSTEM_FILE_DEAL]未登记", runStepError("fileOkTimeForRun", "systemId", "RB"));
        sql("INSERT INTO gl_time_job_info (job_name, job_id) VALUES ('INP_SINGLE_SYSTEM_FILE_DEAL', 'JOB-RUN')");
        assertEquals(200, runStep("fileOkTimeForRun", "systemId", "RB").getStatusCodeValue());
        String request = sonic.requests().get(sonic.requests().size() - 1);
        assertTrue(request.startsWith("startJob JOB-RUN ") && request.contains("\"fileName\":\"P_20261216\""));
        // A missing systemId is rejected. An unknown system gets a different code here than in
        // fileOkTimeForCheck.
        assertEquals("COASUMMARY0001:系统不能为空", runStepError("fileOkTimeForRun"));
        assertEquals("ONLINE0182:来源系统[XY]未定义", runStepError("fileOkTimeForRun", "systemId", "XY"));
    }

    @Test
    void fileRunningCheckEndsTheRunningFilesOfTheSystem() {
        // Both rows are finished and marked running. Only RB's row, named by the systemId
        // parameter, must go back to running_flag 'N' and end_flag 'I'; CL's row is unchanged.
        sql(FILE_CHECK + "('1', 'RB', 'EOD_POST_HIST', NULL, NULL, 'Y', 'Y', 'FILE', 'Y', NULL, '2026-12-16'),"
                + " ('2', 'CL', 'EOD_POST_HIST', NULL, NULL, 'Y', 'Y', 'FILE', 'Y', NULL, '2026-12-16')");
        assertEquals(200, runStep("fileRunningCheck", "systemId", "RB").getStatusCodeValue());
        assertEquals(1, count("bs_file_check", "seq_no = '1' AND running_flag = 'N' AND end_flag = 'I'"));
        assertEquals(1, count("bs_file_check", "seq_no = '2' AND running_flag = 'Y' AND end_flag = 'Y'"));
    }

    @Test
    void fileTranPocStepWritesTheTransactionsOfEachSystem() {
        // RB's row has data_flag 'INP' and CL's 'OT'. The test expects a file only for RB, in a
        // folder named after the system, with the system, data_flag, TRAN_HIST and the date
        // 20200202 in its name.
        sql("INSERT INTO bs_gl_tran_hist (system_id, gl_seq_no, tran_date, send_system, data_flag, amount) VALUES"
                + " ('RB', 'S1', '2020-02-02', 'RB', 'INP', 10), ('CL', 'S2', '2020-02-02', 'CL', 'OT', 10)");
        try {
            assertEquals(200, runStep("fileTranPOCStep").getStatusCodeValue());
            assertTrue(new File("D:/poc/trantest/RB/\\RB_INP_TRAN_HIST20200202f067370104d6483a9a283392fa54fc7a.txt").exists());
            assertFalse(new File("D:/poc/trantest/CL").exists());
        } finally {
            FileUtil.deleteFile(new File("D:"));
        }
    }

    @Test
    void creditFilesAreCheckedAgainstTheirSummaryAndLoaded() throws Exception {
        // One pipe-separated record for CLM; the load must store its reference L1, amount 12.50
        // and date.
        write("target/gl-remote/CLM/VR_D_20261216.txt", "CLM|L1|01|CNY|C1|12.50|20261216");
        // The summary line names the detail file and gives the count 1 that shows up as num on row
        // 2.
        write("target/gl-remote/CLM/VR_S_20261216.txt", "VR_D_20261216.txt|1|0");
        // Row 1 is the summary (ok_flag 'Y'), row 2 the pending detail file, and row 3 a detail
        // file already at end_flag 'E', which it keeps.
        sql(FILE_CHECK + "('1', 'CLM', 'EOD_SUM_VAT_REL', 'VR_S_*DATE*', NULL, 'N', 'Y', 'FILE', 'N', NULL, '2026-12-16'),"
                        + " ('2', 'CLM', 'EOD_VAT_REL', 'VR_D_*DATE*', NULL, 'N', 'N', 'FILE', 'N', NULL, '2026-12-16'),"
                        + " ('3', 'CLM', 'EOD_VAT_REL', 'VR_E_*DATE*', NULL, 'E', 'N', 'FILE', 'N', NULL, '2026-12-16')",
                "INSERT INTO gl_credit_source (system_id, reference, branch) VALUES ('CLM', 'OLD', '01')");
        // The summary step runs first here and marks row 2 with ok_flag 'Y' and num 1 before the
        // detail load.
        assertEquals(200, runStep("creditSumFileStep").getStatusCodeValue());
        assertEquals(1, count("bs_file_check", "seq_no = '2' AND ok_flag = 'Y' AND num = 1"));
        assertEquals(200, runStep("creditDetailFileStep").getStatusCodeValue());
        assertEquals(1, count("gl_credit_source", "reference = 'L1' AND int_amt = 12.50 AND tran_date = '2026-12-16'"));
        // The CLM row with reference OLD is gone, leaving only L1, so the load replaces the
        // system's earlier credit rows.
        assertEquals(1, count("gl_credit_source", "1 = 1"));
        assertEquals(1, count("bs_file_check", "seq_no = '2' AND end_flag = 'I'"));
        assertEquals(1, count("bs_file_check", "seq_no = '3' AND end_flag = 'E'"));
    }

    @Test
    void finTradeStepsSumTheTransfersAndCloseTheYear() {
        // Only gl_code 6111 has a tax definition, so index 4 on 6011 is left out. Branch 01:
        // credit 100 minus debit 300 gives -200; branch 02: credit 50 gives 50.
        sql("INSERT INTO gl_tax_define (gl_code, tax_gl_code, after_treatment) VALUES ('6111', '2221', 'S')",
                "INSERT INTO bs_gl_tax_pre_post (index_id, branch, ccy, gl_code, cr_dr_ind, amount, post_date) VALUES"
                        + " (1, '01', 'CNY', '6111', 'C', 100, '2026-12-16'), (2, '01', 'CNY', '6111', 'D', 300, '2026-12-16'),"
                        + " (3, '02', 'CNY', '6111', 'C', 50, '2026-12-16'), (4, '02', 'CNY', '6011', 'C', 70, '2026-12-16')");
        // The keyField and sharedKey parameters both name the branch column.
        assertEquals(200, runStep("finTradeSaleStep", "keyField", "branch", "sharedKey", "branch").getStatusCodeValue());
        assertEquals(1, count("gl_fin_sale", "branch = '01' AND ccy = 'CNY' AND sale_amount = -200 AND tran_date = '2026-12-16'"));
        assertEquals(1, count("gl_fin_sale", "branch = '02' AND sale_amount = 50"));
        assertEquals(200, runStep("finTradeStatisticsStep").getStatusCodeValue());
        // Rows are filed under declare_no 2026-Q4 for the December run date: branch 01 keeps -200,
        // branch 02 shows 0.
        assertEquals(1, count("gl_tax_adjust_statistics", "declare_no = '2026-Q4' AND tax_rpt_branch = '01' AND ep_deductible = -200"));
        assertEquals(1, count("gl_tax_adjust_statistics", "declare_no = '2026-Q4' AND tax_rpt_branch = '02' AND ep_deductible = 0"));
        assertEquals(200, runStep("finTradeStatisticsStepSX").getStatusCodeValue());
        // The SX variant sums both branches under their accounting branch 00: -200 + 50 = -150.
        // The count after it shows the two per-branch rows were replaced by this one.
        assertEquals(1, count("gl_tax_adjust_statistics", "declare_no = '2026-Q4' AND tax_rpt_branch = '00' AND ep_deductible = -150"));
        assertEquals(1, count("gl_tax_adjust_statistics", "1 = 1"));
        // On an ordinary run date the end step leaves -150 in place.
        assertEquals(200, runStep("finTradeTransferEndStep").getStatusCodeValue());
        assertEquals(1, count("gl_tax_adjust_statistics", "ep_deductible = -150"));
        // On the 2026-12-31 run date the same step closes the year and sets ep_deductible to 0.
        systemDates("2026-12-30", "2026-12-31", "2027-01-01");
        assertEquals(200, runStep("finTradeTransferEndStep").getStatusCodeValue());
        assertEquals(1, count("gl_tax_adjust_statistics", "ep_deductible = 0"));
    }

    @ParameterizedTest
    @CsvSource({"tranHistCbiDealStep, gl_tran_hist_cbi, CBIB", "tranHistIfbmDealStep, gl_tran_hist_ifbm, IFBM",
            "tranHistRlcsDealStep, gl_tran_hist_rlcs, RLCS", "tranHistT24DealStep, gl_tran_hist_t24, CBS"})
    void tranHistDealStepsPostTheTransactionsOfTheDealDate(String step, String table, String systemId) {
        // Column list for the step's source table; each case fills it with three rows for its
        // system.
        String tran = "INSERT INTO " + table + " (index_id, system_id, gl_seq_no, tran_date, amount, amt_type, accounting_status, reference,"
                + " busi_prod, branch, ccy, complete_flag) VALUES ";
        // deal_date 2026-12-15 picks rows 1 and 2, and row 3, a day later, stays 'N'. Only product
        // LOAN has an accounting rule, so R1 posts two entries and row 2 (NOPE) ends at 'F' with a
        // GENPOST0002 error history row.
        sql("INSERT INTO gl_source_system_def (system_id, deal_date) VALUES ('" + systemId + "', '2026-12-15')",
                "INSERT INTO gl_prod_accounting (prod_type, accounting_status, gl_code, settle_gl_code) VALUES ('LOAN', 'ALL', '1301', '2011')",
                "INSERT INTO gl_subject (subject_code) VALUES ('1301'), ('2011')",
                tran + "(1, '" + systemId + "', 'S1', '2026-12-15', 10, 'PRI', 'ZHC', 'R1', 'LOAN', '01', 'CNY', 'N'),"
                        + " (2, '" + systemId + "', 'S2', '2026-12-15', 10, 'PRI', 'ZHC', 'R2', 'NOPE', '01', 'CNY', 'N'),"
                        + " (3, '" + systemId + "', 'S3', '2026-12-16', 10, 'PRI', 'ZHC', 'R3', 'LOAN', '01', 'CNY', 'N')");
        // keyField names index_id as the column the step keys its rows on.
        assertEquals(200, runStep(step, "keyField", "index_id").getStatusCodeValue());
        assertEquals(1, count(table, "index_id = 1 AND complete_flag = 'Y'"));
        assertEquals(1, count(table, "index_id = 2 AND complete_flag = 'F'"));
        assertEquals(1, count(table, "index_id = 3 AND complete_flag = 'N'"));
        assertEquals(2, count("bs_gl_post", "reference = 'R1'"));
        assertEquals(1, count("gl_error_tran_hist", "gl_seq_no = 'S2' AND error_desc LIKE 'GENPOST0002%'"));
        // The run also sets the system's timer_status to 'C'.
        assertEquals(1, count("gl_source_system_def", "system_id = '" + systemId + "' AND timer_status = 'C'"));
    }

    @Test
    void aTranHistDealStepNeedsTheDealDate() {
        // No gl_source_system_def row for CBIB is seeded in this test, so no deal date exists and
        // the step fails.
        assertEquals("ONLINE0356:来源系统交易处理日期未设置", runStepError("tranHistCbiDealStep", "keyField", "index_id"));
    }
}

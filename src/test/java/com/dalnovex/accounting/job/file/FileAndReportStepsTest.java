/*
 * Drives file import and export, unload and report download batch steps one at a time through the
 * shared test support, then checks the rows and files each step leaves behind. Every test starts
 * from the state the @BeforeEach method sets: system dates, a finished batch flag, the listed
 * tables emptied, and one source system, one product accounting rule, one branch and two subjects
 * inserted. Import tests write a pipe-delimited file into the remote folder of system RB, register
 * it as batch B1 through the BATCH_TRAN template, and run the step with batchNo and systemId. The
 * check export test runs the import first with the same jobId, because the export step gets only
 * that jobId to find the batch. The download test serves reports from an in-process HTTP server
 * that is stopped in a finally block.
 */
package com.dalnovex.accounting.job.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalnovex.accounting.job.BatchTestSupport;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * File import and export, unload and report batch download steps on run date 2026-12-16. Source files lie in the
 * file exchange area target/gl-remote/ (one folder a system); local files go under target/gl-local/.
 */
class FileAndReportStepsTest extends BatchTestSupport {

    /**
     * Registers batch B1 of system RB in pending status P on the run date. The %s slot is the file
     * name, looked for in the remote folder target_down_path; the local folder is given as well.
     * Tests then expect an import to move the status to S, or to F when it fails.
     */
    private static final String BATCH_TRAN = "INSERT INTO gl_batch_tran (batch_no, system_id, tran_date, local_file_name, local_file_path,"
            + " target_down_path, batch_status) VALUES ('B1', 'RB', '2026-12-16', '%s', 'target/gl-local/batch/', 'target/gl-remote/RB/', 'P')";

    @BeforeEach
    void data() {
        // The middle of the three dates is the run date the steps use; the report paths checked
        // later are built from it.
        systemDates("2026-12-15", "2026-12-16", "2026-12-17");
        sql("UPDATE gl_system SET batch_finished_flag = 'Y', muti_settle_mode = '0'");
        // Emptying every table the steps read or write keeps rows from earlier tests out of the
        // counts, such as the two entries expected for R1.
        for (String table : new String[]{"gl_batch_tran", "gl_batch_header", "gl_batch_detail", "gl_allow_manual_detail", "gl_acct",
                "gl_prod_bal", "gl_total_check", "gl_prod_acct_bal", "gl_prod_acct_bal_source", "gl_prod_acct_bal_error", "gl_amount_mapping",
                "gl_prod_mapping", "gl_prod_code_mapping", "gl_prod_accounting", "gl_source_system_def", "gl_fm_branch", "gl_subject",
                "bs_gl_tran_hist", "bs_gl_tran_hist_source", "bs_gl_post", "bs_gl_post_source", "gl_error_post_hist", "gl_error_log",
                "gl_aslipr_info", "gl_unload_aslipr_info", "gl_rpt_batch_tran", "gl_rpt_batch_detail", "gl_rpt_batch_file_detail",
                "gl_rpt_define", "gl_rpt_bi_mapping", "gl_rpt_freq", "gl_fm_currency", "gl_business_unit"}) {
            sql("DELETE FROM " + table);
        }
        // Minimal reference data: system RB without history journal, product LOAN booked to 1301
        // with settlement subject 2011, branch 01 and both subjects. Branch 99 is deliberately
        // absent, so a posting to it is refused in the posting import test.
        sql("INSERT INTO gl_source_system_def (system_id, hist_journal_flag) VALUES ('RB', 'N')",
                "INSERT INTO gl_prod_accounting (prod_type, accounting_status, gl_code, settle_gl_code) VALUES ('LOAN', 'ALL', '1301', '2011')",
                "INSERT INTO gl_fm_branch (branch, branch_name) VALUES ('01', 'Head office')",
                "INSERT INTO gl_subject (subject_code, bspl_type) VALUES ('1301', 'A'), ('2011', 'L')");
    }

    /**
     * Joins the lines with \n and writes them as UTF-8 with no trailing newline, creating any
     * missing parent folders first; an existing file is overwritten, so reruns start from the same
     * content.
     */
    private static void file(String path, String... lines) throws Exception {
        Path file = Paths.get(path);
        Files.createDirectories(file.getParent());
        Files.write(file, String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void fileHistDetailImportStepPostsTheTransactionsOfTheBatchFile() throws Exception {
        // One 26-field pipe-delimited transaction: system RB, sequence H1, the run date, amount
        // 100 of type PRI, status ZHC, reference R1, product LOAN in two fields, branch 01 and
        // CNY. Empty strings keep the fields in between at their positions.
        file("target/gl-remote/RB/hist1.txt", String.join("|", "RB", "H1", "20261216", "", "", "", "100", "PRI", "", "ZHC", "", "", "", "",
                "", "R1", "", "", "", "LOAN", "LOAN", "", "", "", "01", "CNY"));
        sql(String.format(BATCH_TRAN, "hist1.txt"));
        runStep("fileHistDetailImportStep", "batchNo", "B1", "systemId", "RB");
        // The file yields one history row flagged INPFILE and two posting entries for R1, and the
        // batch moves from P to S.
        assertEquals(1, count("bs_gl_tran_hist", "gl_seq_no = 'H1' AND data_flag = 'INPFILE'"));
        assertEquals(2, count("bs_gl_post", "reference = 'R1'"));
        assertEquals(1, count("gl_batch_tran", "batch_status = 'S'"));
    }

    @Test
    void filePostHistDetailImportStepSavesTheEntriesOfTheBatchFile() throws Exception {
        // Each line begins with an empty field. The second line differs from the first only in
        // reference P2 and branch 99, which has no gl_fm_branch row.
        file("target/gl-remote/RB/post1.txt", "|P1||RB||01|CNY|1301|D|5|20261216", "|P2||RB||99|CNY|1301|D|5|20261216");
        sql(String.format(BATCH_TRAN, "post1.txt"));
        runStep("filePostHistDetailImportStep", "batchNo", "B1", "systemId", "RB");
        // P1 is saved with data_flag INP, while P2 goes to the error history tagged with batch
        // number B1.
        assertEquals(1, count("bs_gl_post", "reference = 'P1' AND data_flag = 'INP'"));
        assertEquals(1, count("gl_error_post_hist", "reference = 'P2' AND batch_no = 'B1'"));
    }

    @Test
    void fileGlProdAcctCheckImportStepStoresTheProductBalancesOfTheFile() throws Exception {
        // Mapping chain: amount type PRI, then product LOAN to check type T1, then PRI with T1 to
        // subject 1301. The file line carries no subject, so gl_code 1301 in the result can only
        // come from these mappings.
        sql("INSERT INTO gl_amount_mapping VALUES ('PRI', 'PRI')",
                "INSERT INTO gl_prod_mapping (busi_prod, tran_category, prod_type, total_check_type) VALUES ('LOAN', 'ALL', 'LOAN', 'T1')",
                "INSERT INTO gl_prod_code_mapping VALUES ('PRI', 'T1', 'ALL', '1301', NULL)");
        // Fields include system RB, branch 01, CNY, product LOAN, amount type PRI, status ZHC and
        // the balance 300.00.
        file("target/gl-remote/RB/bal1.txt", "RB|01|CNY||LOAN|99|PRI|ZHC|C1||300.00|20261216");
        sql(String.format(BATCH_TRAN, "bal1.txt"));
        runStep("fileGlProdAcctCheckImportStep", "batchNo", "B1", "systemId", "RB");
        // The stored balance 300 is the file's 300.00, booked to the mapped subject 1301 with
        // send_system RB.
        assertEquals(1, count("gl_prod_acct_bal", "gl_code = '1301' AND balance = 300 AND send_system = 'RB'"));
    }

    @Test
    void fileGlProdAcctCheckImportStepRecordsTheFailureOfAFileItCannotRead() {
        // No file named missing1.txt is written, so the step cannot read one. Its error text
        // starts with code FILE0003, and the batch is marked F with an error description.
        sql(String.format(BATCH_TRAN, "missing1.txt"));
        assertTrue(runStepError("fileGlProdAcctCheckImportStep", "batchNo", "B1", "systemId", "RB").startsWith("FILE0003"));
        assertEquals(1, count("gl_batch_tran", "batch_status = 'F' AND error_desc IS NOT NULL"));
    }

    @Test
    void fileAllowManualDealStepSetsTheAccountsPermissions() throws Exception {
        // Account A1 sits at branch 01 on subject 1301, and A2 at branch 02 on subject 2011.
        sql("INSERT INTO gl_acct (internal_key, gl_acct_no, branch, gl_code) VALUES (1, 'A1', '01', '1301'), (2, 'A2', '02', '2011')");
        // Fields are branch, subject, account number, manual flag and overdraft flag. The first
        // line selects by branch and subject, the second by account A2 alone, and the third gives
        // all three.
        file("target/gl-remote/RB/manual1.txt", "01|1301||Y|N", "||A2|N|Y", "01|1301|A1|Y|Y");
        sql(String.format(BATCH_TRAN, "manual1.txt"));
        runStep("fileAllowManualDealStep", "batchNo", "B1", "systemId", "RB");
        // A1 keeps Y and N from the first line, because the third line, which would set overdraft
        // to Y, fails. Two lines end S for batch B1 and one ends F.
        assertEquals(1, count("gl_acct", "gl_acct_no = 'A1' AND is_manual = 'Y' AND is_overdraft = 'N'"));
        assertEquals(1, count("gl_acct", "gl_acct_no = 'A2' AND is_manual = 'N' AND is_overdraft = 'Y'"));
        assertEquals(2, count("gl_allow_manual_detail", "status = 'S' AND batch_no = 'B1'"));
        assertEquals(1, count("gl_allow_manual_detail", "status = 'F'"));
    }

    @Test
    void checkFileExportStepWritesTheCheckResultOfTheBatchTheImportOfItsJobLeft() throws Exception {
        // Header C1 has status C and C2 has status O. Only the C1 detail, amount 7, reaches the
        // result file.
        sql("INSERT INTO gl_batch_header (reference, system_id, tran_date, status) VALUES ('C1', 'RB', '2026-12-16', 'C'), ('C2', 'RB', '2026-12-16', 'O')",
                "INSERT INTO gl_batch_detail (reference, seq_no, branch, tran_amt) VALUES ('C1', '1', '01', 7), ('C2', '1', '01', 8)");
        file("target/gl-remote/RB/chk1.txt", String.join("|", "RB", "H2", "20261216", "", "", "", "100", "PRI", "", "ZHC", "", "", "", "",
                "", "R2", "", "", "", "LOAN", "LOAN", "", "", "", "01", "CNY"));
        // The local name carries a ./ prefix. The result folder and name tell the export step
        // where to write its check result.
        sql(String.format(BATCH_TRAN, "./chk1.txt"),
                "UPDATE gl_batch_tran SET result_file_path = 'target/gl-remote/RB/result/', result_file_name = 'chk1.txt'");
        // The shared jobId J27 is the only link between this import and the following export,
        // which receives no batchNo.
        runStep("fileHistDetailImportStep", "batchNo", "B1", "systemId", "RB", "jobId", "J27");
        runStep("checkFileExportStep", "jobId", "J27");
        // Deletes a chk1.txt in the working directory, if one is there, so no stray file outlives
        // the test.
        Files.deleteIfExists(Paths.get("chk1.txt"));
        assertEquals(1, count("gl_batch_tran", "result_file_status = 'S'"));
        // The single line holds reference C1, sequence 1, branch 01 and the amount 7 written with
        // two decimals, with empty fields for the rest. The header C2 with status O is left out.
        assertEquals(List.of("C1|1|01||||7.00||||||||||"), Files.readAllLines(Paths.get("target/gl-remote/RB/result/chk1.txt")));
    }

    @Test
    void fileGenGlTotalCheckStepComparesTheProductBalancesWithTheLedger() {
        // The file's product balances are 300 on 1301 and 50 on 2011, while the ledger's
        // gl_prod_bal holds only 300 on 1301.
        sql(String.format(BATCH_TRAN, "bal2.txt"),
                "INSERT INTO gl_prod_acct_bal (system_id, branch, ccy, busi_prod, prod_type, gl_code, send_system, balance)"
                        + " VALUES ('RB', '01', 'CNY', 'LOAN', 'LOAN', '1301', 'RB', 300), ('RB', '01', 'CNY', 'LOAN', 'LOAN', '2011', 'RB', 50)",
                "INSERT INTO gl_prod_bal (system_id, branch, ccy, busi_prod, prod_type, gl_code, actual_bal) VALUES ('RB', '01', 'CNY', 'LOAN', 'LOAN', '1301', 300)");
        runStep("fileGenGlTotalCheckStep", "batchNo", "B1");
        // Equal balances give equal_flag 0 and difference 0. Subject 2011, absent from the ledger,
        // gets equal_flag 2 and difference -50, which is the ledger's 0 less the file's 50.
        assertEquals(1, count("gl_total_check", "gl_code = '1301' AND equal_flag = '0' AND diff_amount = 0"));
        assertEquals(1, count("gl_total_check", "gl_code = '2011' AND equal_flag = '2' AND diff_amount = -50"));
    }

    @ParameterizedTest
    @CsvSource({"glUnloadAsliprTruncStep, gl_unload_aslipr_info", "glUnloadSituationTruncStep, gl_unload_situation",
            "glUnloadInComeTruncStep, gl_unload_income", "glUnloadProfitsTruncStep, gl_unload_profits"})
    void truncStepsEmptyTheirUnloadTable(String step, String table) {
        // A single row is enough to show that the step leaves the table empty.
        sql("INSERT INTO " + table + " (seq_no, branch, unload_type) VALUES ('1', '01', '01')");
        runStep(step);
        assertEquals(0, count(table, "1 = 1"));
    }

    @ParameterizedTest
    @CsvSource({"asliprUnloadStep, gl_aslipr_info, gl_unload_aslipr_info, 01", "monthAsliprUnloadStep, gl_month_aslipr_info, gl_unload_aslipr_info, 02",
            "mulAsliprUnloadStep, mul_gl_aslipr_info, gl_unload_aslipr_info, 03", "mulMonthAsliprUnloadStep, mul_gl_month_aslipr_info, gl_unload_aslipr_info, 04",
            "busiSituationUnloadStep, gl_business_situation, gl_unload_situation, 01", "monthSituationUnloadStep, gl_month_situation, gl_unload_situation, 02",
            "mulBusiSituationUnloadStep, mul_gl_business_situation, gl_unload_situation, 03", "mulMonthSituationUnloadStep, mul_gl_month_situation, gl_unload_situation, 04",
            "inComeUnloadStep, gl_income_statement, gl_unload_income, 01", "monthInComeUnloadStep, gl_month_income_stat, gl_unload_income, 02",
            "mulInComeUnloadStep, mul_gl_income_stat, gl_unload_income, 03", "mulMonthInComeUnloadStep, mul_gl_month_income, gl_unload_income, 04",
            "profitsUnloadStep, gl_profits_statement, gl_unload_profits, 01", "monthProfitsUnloadStep, gl_month_profits_sta, gl_unload_profits, 02",
            "mulProfitsUnloadStep, mul_gl_profits_statement, gl_unload_profits, 03", "mulMonthProfitsUnloadStep, mul_gl_month_profits, gl_unload_profits, 04"})
    void unloadStepsCopyTheReportsAndReplaceTheirEarlierUnload(String step, String report, String unload, String unloadType) {
        // Only the mul_ report tables carry a business unit, so only they insert BU1, and their
        // unload rows must then hold BU1. For the other tables the expected value is NULL.
        String businessUnit = report.startsWith("mul_") ? "'BU1'" : "NULL";
        // Two report rows for projects P1 and P2, plus an old unload row with the same unload_type
        // that the step is expected to replace.
        sql("DELETE FROM " + report, "DELETE FROM " + unload,
                "INSERT INTO " + report + " (report_date, branch, ccy, project_no, period_end_balance" + (report.startsWith("mul_") ? ", business_unit" : "")
                        + ") VALUES ('2026-12-16', '01', 'CNY', 'P1', 10" + (report.startsWith("mul_") ? ", 'BU1'" : "") + "),"
                        + " ('2026-12-16', '01', 'CNY', 'P2', 20" + (report.startsWith("mul_") ? ", 'BU1'" : "") + ")",
                "INSERT INTO " + unload + " (seq_no, branch, unload_type) VALUES ('old', '01', '" + unloadType + "')");
        runStep(step, "keyField", "branch");
        // <=> is MySQL's null-safe equality, so the NULL case matches rows whose business_unit is
        // NULL, which plain = never does. Each report family maps to unload_type 01 to 04 as
        // listed in the CSV.
        assertEquals(2, count(unload, "unload_type = '" + unloadType + "' AND project_no IN ('P1', 'P2')"
                + " AND business_unit <=> " + businessUnit));
        assertEquals(0, count(unload, "seq_no = 'old'"));
    }

    @Test
    void glRptBatchDownPreStepPreparesTheNewBatches() {
        // A new report batch R1 in status N on the run date.
        sql("INSERT INTO gl_rpt_batch_tran (batch_no, tran_date, batch_status) VALUES ('R1', '2026-12-16', 'N')");
        runStep("glRptBatchDownPreStep", "keyField", "batch_no");
        // The step moves the batch to Z and names its zip after the batch number. The local and
        // remote paths are built from the run date under GL/GLS/.../zip/.
        assertEquals(1, count("gl_rpt_batch_tran", "batch_status = 'Z' AND local_file_name = 'R1.zip'"
                + " AND local_file_path = 'target/gl-local/GL/GLS/20261216/zip/' AND result_file_path = 'target/gl-remote/GL/GLS/20261216/zip/'"));
    }

    @Test
    void glRptBatchDownFileDetailStepRecordsAFileForEachReport() {
        // Batch R1 has two details, for tabs 5 and 1. Each tab's define row and BI mapping give
        // the report name and the code, bs or sb, that appears in the export URL.
        sql("INSERT INTO gl_rpt_batch_tran (batch_no, report_date, report_url, batch_status) VALUES ('R1', '2026-12-16', 'http://bi/report?x=1', 'Z')",
                "INSERT INTO gl_rpt_batch_detail (batch_no, seq_no, branch, ccy, export_type, freq_type, tab_no, report_date)"
                        + " VALUES ('R1', '1', '01', 'CNY', 'xls', 'DL', '5', '2026-12-16'), ('R1', '2', '01', 'CNY', 'xls', 'DL', '1', '2026-12-16')",
                "INSERT INTO gl_rpt_define VALUES ('1', 'Balance sheet'), ('5', 'Subject balances')",
                "INSERT INTO gl_rpt_bi_mapping VALUES ('1', '2', 'bs', 't_bs'), ('5', '1', 'sb', 't_sb')");
        runStep("glRptBatchDownFileDetailStep", "keyField", "batch_no");
        // Tab 1 gets an export URL with _type=bs.xls and no subjectLevel, file_status N, and a
        // local path made of the run date, frequency DL, branch 01 and CNY. Tab 5 also adds
        // subjectLevel=3.
        assertEquals(1, count("gl_rpt_batch_file_detail", "file_status = 'N' AND export_url LIKE '%_type=bs.xls%' AND export_url NOT LIKE '%subjectLevel%'"
                + " AND local_file_path = 'target/gl-local/GL/GLS/20261216/rpt/20261216/DL/01/CNY/'"));
        assertEquals(1, count("gl_rpt_batch_file_detail", "tab_no = '5' AND export_url LIKE '%_type=sb.xls%subjectLevel=3%'"));
    }

    @Test
    void glRptBatchDownFileStepDownloadsTheReportsAndRecordsTheFailures() throws Exception {
        // Port 0 asks the system for any free port. The chosen port is read back through
        // getAddress before the export URLs are built.
        HttpServer bi = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bi.createContext("/", exchange -> {
            // Only the path /report answers 200 with the body report. Any other path gets 500 with
            // a JSON error message, so detail 2 fails.
            boolean found = exchange.getRequestURI().getPath().equals("/report");
            byte[] body = (found ? "report" : "{\"DataInfo\": {\"msg\": \"no report\"}}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(found ? 200 : 500, body.length);
            // Closing the response body stream completes the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        bi.start();
        try {
            String url = "http://127.0.0.1:" + bi.getAddress().getPort();
            sql("INSERT INTO gl_rpt_batch_file_detail (detail_no, export_url, file_status, local_file_path, local_file_name, remote_file_path)"
                    + " VALUES (1, '" + url + "/report?a=1', 'N', 'target/gl-local/rpt/', 'f1.xls', 'target/gl-remote/rpt/'),"
                    + " (2, '" + url + "/missing?a=1', 'N', 'target/gl-local/rpt/', 'f2.xls', 'target/gl-remote/rpt/')");
            runStep("glRptBatchDownFileStep", "keyField", "detail_no");
        } finally {
            // Stopping the server in finally frees the port even when the step throws.
            bi.stop(0);
        }
        // Detail 1 is marked S and its body is saved as f1.xls under its remote path; detail 2 is
        // marked F.
        assertEquals(1, count("gl_rpt_batch_file_detail", "detail_no = 1 AND file_status = 'S'"));
        assertEquals("report", new String(Files.readAllBytes(Paths.get("target/gl-remote/rpt/f1.xls")), StandardCharsets.UTF_8));
        assertEquals(1, count("gl_rpt_batch_file_detail", "detail_no = 2 AND file_status = 'F'"));
    }

    @Test
    void glRptBatchDownFilePackStepZipsAndUploadsTheBatchsReports() throws Exception {
        // Only the report file of detail seq 1 exists on disk.
        file("target/gl-remote/rpt/f1.xls", "report");
        // Batch R1 has two details, CNY and USD, but only the CNY detail has a downloaded file in
        // status S. The currency table describes only CNY.
        sql("INSERT INTO gl_rpt_batch_tran (batch_no, batch_status, local_file_path, local_file_name, result_file_path)"
                        + " VALUES ('R1', 'Z', 'target/gl-local/zip/', 'R1.zip', 'target/gl-remote/zip/')",
                "INSERT INTO gl_rpt_batch_detail (batch_no, seq_no, branch, ccy, export_type, freq_type, tab_no, report_date)"
                        + " VALUES ('R1', '1', '01', 'CNY', 'xls', 'DL', '1', '2026-12-16'), ('R1', '2', '01', 'USD', 'xls', 'DL', '1', '2026-12-16')",
                "INSERT INTO gl_rpt_batch_file_detail (detail_no, branch, ccy, export_type, freq_type, tab_no, seq_no, report_date, file_status,"
                        + " remote_file_path, remote_file_name) VALUES (1, '01', 'CNY', 'xls', 'DL', '1', '1', '2026-12-16', 'S', 'target/gl-remote/rpt', 'f1.xls')",
                "INSERT INTO gl_rpt_define VALUES ('1', 'BS')", "INSERT INTO gl_rpt_freq VALUES ('DL', 'Daily')",
                "INSERT INTO gl_fm_currency (ccy, ccy_desc) VALUES ('CNY', 'Yuan')");
        Files.createDirectories(Paths.get("target/gl-local/zip"));
        runStep("glRptBatchDownFilePackStep", "keyField", "batch_no");
        // Status B with total_num 2 and succ_num 1 counts both details and the one that has a
        // file. The USD detail without a file is marked F.
        assertEquals(1, count("gl_rpt_batch_tran", "batch_status = 'B' AND total_num = 2 AND succ_num = 1"));
        assertEquals(1, count("gl_rpt_batch_detail", "ccy = 'USD' AND batch_status = 'F'"));
        // The zip is opened with GBK, so entry names are decoded in that charset. The entry is
        // named from branch 01, report name BS, frequency Daily, currency Yuan and the report
        // date, joined by dashes.
        try (ZipFile zip = new ZipFile(new File("target/gl-remote/zip/R1.zip"), Charset.forName("GBK"))) {
            assertTrue(zip.stream().anyMatch(entry -> entry.getName().endsWith("01-BS-Daily-Yuan-20261216.xls")));
        }
    }
}

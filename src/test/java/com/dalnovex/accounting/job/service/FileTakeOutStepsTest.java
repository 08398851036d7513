/*
 * Drives the general-ledger file take-out steps against tables that are emptied before each test.
 * It then checks the files the steps write under target/ and the rows they record in
 * bs_file_check_detail_out. Each test inserts gl_file_define rows whose path and name formats
 * carry *DATE* (and, for the warehouse, *TABLE*), adds source rows, and runs a named step through
 * runStep. Afterwards it reads the written file back. The warehouse test chains three steps in a
 * fixed order: the unload, then AfterUnNumWarehouse for the sum and OK files, then
 * delectFileOutStep, each working on what the step before it left behind.
 */
package com.dalnovex.accounting.job.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalnovex.accounting.job.BatchTestSupport;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * File take-out steps on run date 2026-12-16: each writes its kind's rows to the OUT detail file that gl_file_define
 * gives (busi_type = kind), and the warehouse unload writes, sums, marks and deletes the warehouse files.
 */
class FileTakeOutStepsTest extends BatchTestSupport {

    /**
     * Shared INSERT prefix for gl_file_define. Callers append one or more VALUES tuples, so each
     * tuple must follow this column order: system, kind, file type, file role (DETAIL, SUM or OK),
     * direction, outside path, outside name, inside path.
     */
    private static final String DEFINE = "INSERT INTO gl_file_define (system_id, busi_type, file_type, busi_file_type, in_out,"
            + " outside_path_format, outside_name_format, inside_path_format) VALUES ";

    @BeforeEach
    void data() {
        // The middle date, 2026-12-16, is the run date that *DATE* resolves to in every path
        // below. Rows dated 2026-12-15 therefore belong to another day and must be left out.
        systemDates("2026-12-15", "2026-12-16", "2026-12-17");
        // Clears every table a test here writes or reads, so rows and counts from one test never
        // reach another. The fo_tran table used by the warehouse test is cleared by that test
        // itself.
        for (String table : new String[]{"gl_file_define", "bs_file_check_detail_out", "gl_aslipr_info", "gl_business_situation",
                "gl_profits_statement", "gl_unload_aslipr_info", "gl_unload_situation", "gl_unload_profits", "gl_unload_income",
                "gl_fm_branch", "gl_subject", "gl_acct", "gl_intra_acct", "bs_gl_tran_hist", "gl_post", "bs_gl_post", "gl_total_check",
                "gl_exchange_tran_info", "gl_batch_tran", "gl_num_warehouse_def"}) {
            sql("DELETE FROM " + table);
        }
    }

    /**
     * Each case is step; kind; file type; setup SQL; expected single line. It is split on ';' with
     * '"' quoting so the commas inside the SQL stay in one argument. Several cases add a row of
     * another day or branch that must not appear. For example, busiSituation inserts B1 on 12-16
     * and B0 on 12-15, and only the B1 line is expected.
     */
    @ParameterizedTest(name = "{0}")
    @CsvSource(delimiter = ';', quoteCharacter = '"', value = {
            "asliprInfoFileStep; ASLIPR_INFO; EOD; INSERT INTO gl_aslipr_info (report_date, branch, ccy, project_no, project_name,"
                    + " period_start_balance, period_end_balance) VALUES ('2026-12-16', '01', 'CNY', 'A1', 'cash', 1, 2); 20261216|01|CNY|A1|cash|1.00|2.00",
            "busiSituationFileStep; BUSI_SITUATION_INFO; EOD; INSERT INTO gl_business_situation (report_date, branch, ccy, project_no)"
                    + " VALUES ('2026-12-16', '01', 'CNY', 'B1'), ('2026-12-15', '01', 'CNY', 'B0'); 20261216|01|CNY|B1|||",
            "profitsInfoFileStep; PROFITS_INFO; EOD; INSERT INTO gl_profits_statement (report_date, branch, ccy, project_no)"
                    + " VALUES ('2026-12-16', '02', 'USD', 'P1'); 20261216|02|USD|P1|||",
            "branchInfoFileStep; BRANCH_INFO; EOD; INSERT INTO gl_fm_branch (branch, branch_name) VALUES ('01', 'head'); 01|head|||",
            "unBranchFileStep; UN_BRANCH_INFO; EOD; INSERT INTO gl_fm_branch (branch, parent_branch) VALUES ('02', '01'); 02||||01",
            "subjectInfoFileStep; SUBJECT_INFO; EOD; INSERT INTO gl_acct (branch, ccy, gl_code, actual_bal) VALUES ('01', 'CNY', '1001', 5),"
                    + " ('01', 'CNY', '1001', 7); 20261216|01|CNY|1001|12.00",
            "unSubjectFileStep; UN_SUBJECT_INFO; EOD; INSERT INTO gl_subject (subject_code, subject_type) VALUES ('1001', 'A'); 1001|A|||||",
            "metricInfoFileStep; METRIC_INFO; EOD; INSERT INTO bs_gl_tran_hist (system_id, gl_seq_no, tran_date, amount) VALUES"
                    + " ('S', '1', '2026-12-16', 3), ('S', '2', '2026-12-15', 4); S|1|20261216||||||3.00|",
            "unOuterSituationFileStep; UN_OUTER_BUSI_SITUATION_INFO; EOD; INSERT INTO gl_intra_acct (internal_key, base_acct_no, actual_bal)"
                    + " VALUES (1, 'I1', 8); 20261216|I1||||8.00|",
            "frsBsGlPostFileStep; FRS_TRAN_INFO; INP; INSERT INTO bs_gl_post (index_id, branch, amount, post_date) VALUES"
                    + " (1, '01', 5, '2026-12-16'), (2, '09', 6, '2026-12-16'); 1|||01||||5.00|20261216",
            "frsGlTotalCheckFileStep; FRS_TOTAL_CHECK_INFO; INP; INSERT INTO gl_total_check (gl_index_id, branch, run_date, equal_flag)"
                    + " VALUES (1, '01', '2026-12-16', 'Y'), (2, '09', '2026-12-16', 'N'); 20261216||01|||||Y|",
            "genFileTransferOfExchExpStep; TRANS_EXCHANGE; EOD; INSERT INTO gl_exchange_tran_info (reference, tran_date, tran_amt)"
                    + " VALUES ('R1', '2026-12-16', 9), ('R0', '2026-12-15', 1); R1|20261216||||||9.00|||"})
    void takeOutStepsWriteTheirKindsRowsOfTheDay(String step, String flag, String fileType, String rows, String line) throws Exception {
        sql(DEFINE + "('X', '" + flag + "', '" + fileType + "', 'DETAIL', 'OUT', 'target/gl-out/*DATE*', '" + flag + ".txt', NULL)", rows);
        // Passes tranDate and branch 01 to the step. In the two FRS cases the branch 09 row is
        // absent from the expected line, so only branch 01 rows are written there.
        assertEquals(200, runStep(step, "tranDate", "20261216", "branch", "01").getStatusCodeValue());
        // The file must hold exactly one line, with amounts shown to two decimals (1 becomes
        // 1.00). The gl_acct case shows that 5 and 7 for the same branch, currency and code are
        // summed into a single 12.00.
        assertEquals(List.of(line), Files.readAllLines(Paths.get("target/gl-out/20261216/" + flag + ".txt")));
        // One check row per kind and run date, whose num equals the one line written.
        assertEquals(1, count("bs_file_check_detail_out", "busi_type = '" + flag + "' AND tran_date = '2026-12-16' AND num = 1"));
    }

    /**
     * Each case pairs a step with its kind, its unload table and the unload_type it must keep. The
     * plain steps take type 01 rows and the TAX steps take type 03 rows.
     */
    @ParameterizedTest(name = "{0}")
    @CsvSource({"unAsliprFileStep, UN_ASLIPR_INFO, gl_unload_aslipr_info, 01", "unTaxAsliprFileStep, UN_TAX_ASLIPR_INFO, gl_unload_aslipr_info, 03",
            "unSituationFileStep, UN_BUSI_SITUATION_INFO, gl_unload_situation, 01",
            "unTaxSituationFileStep, UN_TAX_BUSI_SITUATION_INFO, gl_unload_situation, 03",
            "unProfitsFileStep, UN_PROFITS_INFO, gl_unload_profits, 01", "unTaxProfitsFileStep, UN_TAX_PROFITS_INFO, gl_unload_profits, 03",
            "unIncomeFileTakeOutStep, UN_INCOME_INFO, gl_unload_income, 01"})
    void unloadTakeOutStepsWriteTheBanksOrTheBusinessUnitsRows(String step, String flag, String table, String unloadType) throws Exception {
        // Three rows per table: A1 of type 01 and A2 of type 03 on the run date, and A3 of type 01
        // from the previous day, which no step may write.
        sql(DEFINE + "('X', '" + flag + "', 'EOD', 'DETAIL', 'OUT', 'target/gl-out/*DATE*', '" + flag + ".txt', NULL)",
                "INSERT INTO " + table + " (seq_no, report_date, branch, ccy, project_no, unload_type) VALUES ('1', '2026-12-16', '01', 'CNY', 'A1', '01'),"
                        + " ('2', '2026-12-16', '01', 'CNY', 'A2', '03'), ('3', '2026-12-15', '01', 'CNY', 'A3', '01')");
        // No tranDate is passed here, yet the file still lands under 20261216, the run date set in
        // data().
        assertEquals(200, runStep(step).getStatusCodeValue());
        // For type 01 the expected project is A1 and for 03 it is A2. The unload_type itself comes
        // back as the ninth field, after four empty ones.
        assertEquals(List.of("20261216|01|CNY|A" + ("01".equals(unloadType) ? 1 : 2) + "|||||" + unloadType + "|||"),
                Files.readAllLines(Paths.get("target/gl-out/20261216/" + flag + ".txt")));
    }

    @Test
    void takeOutNeedsItsFileDefinitionAndAValidDate() {
        // With no gl_file_define row at all, the step fails with FILETAKEOUT0015. A date parameter
        // with month 13 is rejected with COMMON0001.
        assertTrue(runStepError("unAsliprFileStep").startsWith("FILETAKEOUT0015"));
        assertTrue(runStepError("asliprInfoFileStep", "date", "20261345").startsWith("COMMON0001"));
    }

    @Test
    void postResultsOfABatchDayAndTheirOkFile() throws Exception {
        // A DETAIL and an OK definition for system SRP share one directory and both carry *DATE*
        // in their names.
        sql(DEFINE + "('SRP', 'GL_POST_INFO', 'EOD', 'DETAIL', 'OUT', 'target/gl-srp/*DATE*', 'post_*DATE*.txt', NULL),"
                        + " ('SRP', 'GL_POST_INFO', 'EOD', 'OK', 'OUT', 'target/gl-srp/*DATE*', 'post_*DATE*.ok', NULL)",
                "INSERT INTO gl_batch_tran (batch_no, system_id, tran_date, local_file_name) VALUES ('B1', 'SRP', '2026-12-15', 'b1.txt')",
                "INSERT INTO gl_post (index_id, reference, branch, amount, post_date) VALUES (1, 'R1', '01', 30, '2026-12-15'), (2, 'R2', '01', 5, '2026-12-16')");
        // The date used comes from batch B1's gl_batch_tran row (2026-12-15), not from the run
        // date. That is why only the gl_post row of 12-15 is written, into post_20261215.txt.
        assertEquals(200, runStep("jjdPostResultsFileStep", "batchNo", "B1", "systemId", "SRP").getStatusCodeValue());
        assertEquals(List.of("1|R1||01||||30.00|20261215|"), Files.readAllLines(Paths.get("target/gl-srp/20261215/post_20261215.txt")));
        // Moves the run date back to 2026-12-15 before the OK step, which takes no batch
        // parameter, so that its *DATE* matches the file just written.
        systemDates("2026-12-14", "2026-12-15", "2026-12-16");
        // Removes any OK file left by an earlier run, so the check below proves this step created
        // it.
        Files.deleteIfExists(Paths.get("target/gl-srp/20261215/post_20261215.ok"));
        assertEquals(200, runStep("jJPostResultFileOkStep").getStatusCodeValue());
        assertTrue(Files.exists(Paths.get("target/gl-srp/20261215/post_20261215.ok")));
        // Only the end of ok_file_name is matched, hence the leading wildcard.
        assertEquals(1, count("bs_file_check_detail_out", "system_id = 'SRP' AND ok_file_name LIKE '%post_20261215.ok'"));
    }

    /**
     * Runs once for the normal unload and once for the complex one. The complex_flag of both
     * warehouse definitions follows the parameter, and the same results are expected either way.
     */
    @ParameterizedTest(name = "{0}")
    @CsvSource({"UnNumWarehouseFileNormalStep, N", "UnNumWarehouseFileComplexStep, Y"})
    void warehouseUnloadThenSummaryOkFilesAndCleanUp(String step, String complexFlag) throws Exception {
        Path dir = Paths.get("target/gl-wh/20261216");
        // fo_tran's third row is dated 2026-12-15 and must be dropped by the condition TRAN_DATE =
        // *DATE*. gl_acct has no condition and no rows, which yields an empty file. The SUM
        // definition's inside path points at gl-exch, while the DETAIL and OK definitions point at
        // gl-wh.
        sql("CREATE TABLE IF NOT EXISTS fo_tran (id INT PRIMARY KEY, branch VARCHAR(10), tran_date DATE)", "DELETE FROM fo_tran",
                "INSERT INTO fo_tran VALUES (1, '01', '2026-12-16'), (2, '01', '2026-12-16'), (3, '01', '2026-12-15')",
                "INSERT INTO gl_num_warehouse_def (table_id, table_id_stand, condition_col, complex_flag) VALUES"
                        + " ('fo_tran', 'FO_TRAN', 'TRAN_DATE = *DATE*', '" + complexFlag + "'), ('gl_acct', 'GL_ACCT', NULL, '" + complexFlag + "')",
                DEFINE + "('EDW', 'UNLOAD_TABLE', 'EOD', 'DETAIL', 'OUT', 'target/gl-wh/*DATE*', '*TABLE*.txt', 'target/gl-wh/*DATE*'),"
                        + " ('EDW', 'UNLOAD_TABLE', 'EOD', 'SUM', 'OUT', 'target/gl-wh/*DATE*', '*TABLE*.sum', 'target/gl-exch/*DATE*'),"
                        + " ('EDW', 'UNLOAD_TABLE', 'EOD', 'OK', 'OUT', 'target/gl-wh/*DATE*', 'EDW.ok', 'target/gl-wh/*DATE*')");
        // The response body has two entries, matching the two warehouse definitions.
        assertEquals(2, runStep(step).getBody().size());
        assertEquals(List.of("1|01|20261216", "2|01|20261216"), Files.readAllLines(dir.resolve("FO_TRAN.txt")));
        // The check row records two unloaded rows and already names the sum file that
        // AfterUnNumWarehouse writes later.
        assertEquals(1, count("bs_file_check_detail_out", "detail_file_name LIKE '%FO_TRAN.txt' AND num = 2 AND sum_file_name LIKE '%FO_TRAN.sum'"));

        assertEquals(200, runStep("AfterUnNumWarehouse").getStatusCodeValue());
        Path exchange = Paths.get("target/gl-exch/20261216");
        // Each sum line is name|rows|bytes. The byte count is read from the real detail file, so
        // changing the detail line format changes this value too. The empty gl_acct unload gives
        // GL_ACCT.txt|0|0.
        assertEquals(List.of("FO_TRAN.txt|2|" + Files.size(dir.resolve("FO_TRAN.txt"))), Files.readAllLines(exchange.resolve("FO_TRAN.sum")));
        assertEquals(List.of("GL_ACCT.txt|0|0"), Files.readAllLines(exchange.resolve("GL_ACCT.sum")));
        assertTrue(Files.exists(exchange.resolve("EDW.ok")));

        // The clean-up removes every UNLOAD_TABLE check row and the whole dated detail directory.
        assertEquals(200, runStep("delectFileOutStep").getStatusCodeValue());
        assertEquals(0, count("bs_file_check_detail_out", "busi_type = 'UNLOAD_TABLE'"));
        assertFalse(Files.exists(dir));
    }

    @Test
    void warehouseUnloadNeedsItsFilesAndDateConditions() {
        // Without the UNLOAD_TABLE definition the unload fails with FILETAKEOUT0015. Once the
        // definition exists, a condition without *DATE* (BRANCH = 1) fails with FILETAKEOUT0017.
        assertTrue(runStepError("UnNumWarehouseFileNormalStep").startsWith("FILETAKEOUT0015"));
        sql(DEFINE + "('EDW', 'UNLOAD_TABLE', 'EOD', 'DETAIL', 'OUT', 'target/gl-wh/*DATE*', '*TABLE*.txt', NULL)",
                "INSERT INTO gl_num_warehouse_def (table_id, table_id_stand, condition_col, complex_flag) VALUES ('gl_acct', 'GL_ACCT', 'BRANCH = 1', 'N')");
        assertTrue(runStepError("UnNumWarehouseFileNormalStep").startsWith("FILETAKEOUT0017"));
    }
}

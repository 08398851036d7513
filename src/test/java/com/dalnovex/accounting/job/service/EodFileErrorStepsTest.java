/*
 * Tests the file-error batch steps against a database and a Redis set. Each test seeds rows with
 * sql, runs one named step through runStep or runStepError from BatchTestSupport, and then asserts
 * on row counts, the returned status or error code, files on disk and members of the set under
 * AcMqDict.MQ_AC. The @BeforeEach method empties the listed tables and inserts one row per table
 * for each of the systems RB and CL, so every delete step has a row of another system to leave
 * alone. It also clears the Redis key and the remote INP tree, and errorFile writes error files
 * there before the step that reads them runs.
 */
package com.dalnovex.accounting.job.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalnovex.accounting.dbmodel.BsFileCheck;
import com.dalnovex.accounting.dict.AcMqDict;
import com.dalnovex.accounting.job.BatchTestSupport;
import com.dalnovex.accounting.job.base.BatchPostFileTranHistComponent;
import com.dalnovex.comet.batch.model.DataLocation;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.StepContext;
import com.dalnovex.comet.cache.util.RedisUtil;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import javax.annotation.Resource;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * File error steps on run date 2026-12-16: the data of system RB whose file check failed is deleted or re-checked, that of
 * system CL stays. Error files lie under target/gl-remote/RB/INP/ERROR/.
 */
class EodFileErrorStepsTest extends BatchTestSupport {

    /**
     * Template for one RB check row with seq_no '1', batch_no '3', end_flag 'I' and ok_flag 'Y' on
     * the run date; %s takes the file type. The batch '3' matches the gl_prod_acct_bal_error rows
     * seeded below. file_name and local_file_name are directories, and the replay tests expect the
     * files to be found and recorded under their ERROR subdirectory.
     */
    private static final String FILE_CHECK = "INSERT INTO bs_file_check (seq_no, system_id, file_type, file_name, local_file_name, batch_no,"
            + " end_flag, ok_flag, running_flag, tran_date) VALUES ('1', 'RB', '%s', 'target/gl-remote/RB/INP/', 'target/gl-local/RB/INP/',"
            + " '3', 'I', 'Y', 'N', '2026-12-16')";

    /**
     * Used to clear the MQ_AC set before each test and to check the members a replay step adds.
     */
    @Resource
    private RedisUtil redisUtil;
    /**
     * Injected directly so that the last test can call the component's node-list, pre-step and
     * after-step methods one by one outside a step run.
     */
    @Resource
    private BatchPostFileTranHistComponent<Object, Object> batchPostFileTranHistComponent;

    @BeforeEach
    void data() throws Exception {
        // Sets the three system dates around the run date 2026-12-16 that every seeded row
        // carries.
        systemDates("2026-12-15", "2026-12-16", "2026-12-17");
        // Clearing these tables first makes the "1 = 1" counts below see only the rows this method
        // and the test insert.
        for (String table : new String[]{"bs_file_check", "bs_file_check_detail", "bs_mq_check", "gl_prod_acct_bal", "gl_prod_acct_bal_error",
                "gl_ledger_acct", "gl_ledger_acct_bal", "bs_gl_tran_hist", "bs_gl_tran_hist_source", "gl_error_tran_hist", "gl_tran_hist_t24",
                "bs_gl_post", "gl_error_post_hist", "bs_subject_balance_source", "bs_subject_balance_check", "bs_eod_post_sum_check",
                "gl_source_system_def", "gl_fm_branch", "gl_subject"}) {
            sql("DELETE FROM " + table);
        }
        // The same fixture goes in for RB and for CL. The integer keys come from
        // system.hashCode(): "RB" gives 2608 and "CL" gives 2153, so the two systems never share
        // an index id.
        for (String system : new String[]{"RB", "CL"}) {
            // v is the "'SYSTEM', '2026-12-16'" value pair reused by most of the inserts below.
            String v = "'" + system + "', '2026-12-16'";
            // The bs_subject_balance_check row starts with ac_ledger_bal 5 and equal_flag 'Y', so
            // the reset assertion in the delete test can only match after a step rewrites it.
            sql("INSERT INTO gl_prod_acct_bal (send_system, last_change_date) VALUES (" + v + ")",
                    "INSERT INTO gl_prod_acct_bal_error (gl_index_id, system_id, batch_no) VALUES (" + system.hashCode() + ", '" + system + "', '3')",
                    "INSERT INTO gl_ledger_acct (system_id, acct_internal_key, last_change_date) VALUES ('" + system + "', 1, '2026-12-16')",
                    "INSERT INTO gl_ledger_acct_bal (system_id, acct_internal_key, amt_type, tran_date) VALUES ('" + system + "', 1, 'PRI', '2026-12-16')",
                    "INSERT INTO bs_gl_tran_hist (system_id, gl_seq_no, tran_date, data_flag) VALUES ('" + system + "', 'E1', '2026-12-16', 'EOD')",
                    "INSERT INTO gl_error_tran_hist (system_id, tran_date, data_flag) VALUES (" + v + ", 'EOD')",
                    "INSERT INTO gl_tran_hist_t24 (send_system, tran_date) VALUES (" + v + ")",
                    "INSERT INTO bs_gl_post (index_id, send_system, post_date, data_flag) VALUES (" + system.hashCode() + ", " + v + ", 'EOD')",
                    "INSERT INTO gl_error_post_hist (gl_index_id, send_system, post_date, data_flag) VALUES (" + system.hashCode() + ", " + v + ", 'EOD')",
                    "INSERT INTO bs_subject_balance_source (system_id, tran_date) VALUES (" + v + ")",
                    "INSERT INTO bs_subject_balance_check (system_id, record_date, ac_ledger_bal, equal_flag) VALUES (" + v + ", 5, 'Y')",
                    "INSERT INTO bs_eod_post_sum_check (system_id, tran_date) VALUES (" + v + ")");
        }
        // Reference rows: only branch 01 and subject 1301 exist, so the replayed post line with
        // branch 99 is expected to land in gl_error_post_hist.
        sql("INSERT INTO gl_source_system_def (system_id, hist_journal_flag) VALUES ('RB', 'N')",
                "INSERT INTO gl_fm_branch (branch, branch_name) VALUES ('01', 'Head office')",
                "INSERT INTO gl_subject (subject_code, bspl_type) VALUES ('1301', 'A')");
        // Removing the set means sHasKey sees only members added by the step under test.
        redisUtil.del(AcMqDict.MQ_AC.getKey());
        // Only the RB INP tree is removed, which also deletes any ERROR files written by an
        // earlier test.
        deleteDir(Paths.get("target/gl-remote/RB/INP"));
    }

    /**
     * Each row names a step, the file type of the RB check row it reacts to, and the tables in
     * which one of the two seeded rows must survive. The last row reuses EOD_POST_HIST for a
     * different step.
     */
    @ParameterizedTest
    @CsvSource({"eodAcctErrorDeleteStep, EOD_ACCT, gl_prod_acct_bal gl_ledger_acct gl_ledger_acct_bal",
            "eodHistErrorDeleteStep, EOD_TRAN_HIST, bs_gl_tran_hist gl_error_tran_hist gl_tran_hist_t24",
            "eodPostErrorDeleteStep, EOD_POST_HIST, bs_gl_post gl_error_post_hist",
            "eodPostGlAcctErrorDeleteStep, EOD_GL_POST_ACCT_BAL, bs_subject_balance_source",
            "eodPostSumDetailErrorDeleteStep, EOD_SUM_DETAIL_POST, bs_eod_post_sum_check",
            "eodProdAcctErrorDeleteStep, EOD_POST_HIST, gl_prod_acct_bal gl_prod_acct_bal_error"})
    void errorDeleteStepsDeleteTheDataOfTheFailedSystem(String step, String fileType, String tables) {
        // Only RB gets a check row, so the step has a single system to clear.
        sql(String.format(FILE_CHECK, fileType));
        assertEquals(200, runStep(step).getStatusCodeValue());
        // Exactly one row per listed table must remain out of the two seeded, one for RB and one
        // for CL.
        for (String table : tables.split(" ")) {
            assertEquals(1, count(table, "1 = 1"), table);
        }
        // Only the GL account step is expected to reset RB's balance check to equal_flag 'N' with
        // ac_ledger_bal 0. For every other step, a count of 0 proves the row kept its seeded 'Y'
        // and 5.
        boolean reset = step.equals("eodPostGlAcctErrorDeleteStep");
        assertEquals(reset ? 1 : 0, count("bs_subject_balance_check", "system_id = 'RB' AND equal_flag = 'N' AND ac_ledger_bal = 0"));
    }

    @Test
    void batchInpErrorStepRechecksTheUnequalMqChecks() {
        // Check 1 (TRAN, 1 entry, amount 100) is matched by the one INP history row of amount 100.
        // Check 2 (POST, 2 entries, amount 10) has no INP posts to match it.
        sql("INSERT INTO bs_mq_check (seq_no, channel, hist_type, cr_dr_ind, tran_date, num, amount, equal_flag) VALUES"
                        + " ('1', 'RB', 'TRAN', NULL, '2026-12-16', 1, 100, 'N'), ('2', 'RB', 'POST', 'D', '2026-12-16', 2, 10, 'N')",
                "INSERT INTO bs_gl_tran_hist (system_id, gl_seq_no, tran_date, data_flag, amount) VALUES ('RB', 'I1', '2026-12-16', 'INP', 100)",
                "INSERT INTO bs_file_check (seq_no, system_id, file_type, tran_date, end_flag) VALUES ('1', 'RB', 'INP_TRAN_HIST', '2026-12-16', 'E'),"
                        + " ('2', 'RB', 'INP_POST_HIST', '2026-12-16', 'I'), ('3', 'RB', 'INP_SUM_POST_HIST', '2026-12-16', 'I')");
        runStep("batchInpErrorStep", "systemId", "RB");
        // The matched TRAN check turns equal, with the actual count 1 and amount 100 filled in.
        assertEquals(1, count("bs_mq_check", "seq_no = '1' AND equal_flag = 'Y' AND ac_num = 1 AND ac_amount = 100"));
        // The POST check stays unequal and records zero actual entries.
        assertEquals(1, count("bs_mq_check", "seq_no = '2' AND equal_flag = 'N' AND ac_num = 0"));
        // With its MQ check now equal, the transaction file moves from error 'E' back to 'I',
        // while the two post files go from 'I' to 'E'.
        assertEquals(1, count("bs_file_check", "file_type = 'INP_TRAN_HIST' AND end_flag = 'I'"));
        assertEquals(2, count("bs_file_check", "file_type LIKE 'INP_%POST_HIST' AND end_flag = 'E'"));
    }

    @Test
    void batchPostGlAcctErrorStepMarksThePostFilesOfTheUnequalSystem() {
        // RB's balance check becomes unequal. The RB post-history files, the RB account file and a
        // CL post file all start at end_flag 'I'.
        sql("UPDATE bs_subject_balance_check SET equal_flag = 'N' WHERE system_id = 'RB'",
                "INSERT INTO bs_file_check (seq_no, system_id, file_type, end_flag) VALUES ('1', 'RB', 'EOD_POST_HIST', 'I'),"
                        + " ('2', 'RB', 'INP_SUM_POST_HIST', 'I'), ('3', 'RB', 'EOD_ACCT', 'I'), ('4', 'CL', 'EOD_POST_HIST', 'I')");
        runStep("batchPostGlAcctErrorStep");
        // Only RB's EOD_POST_HIST and INP_SUM_POST_HIST are expected to turn 'E'. RB's EOD_ACCT
        // and CL's row stay 'I', which accounts for the two remaining 'I' rows.
        assertEquals(2, count("bs_file_check", "end_flag = 'E' AND system_id = 'RB'"));
        assertEquals(2, count("bs_file_check", "end_flag = 'I'"));
    }

    @Test
    void fileErrorPreCheckNeedsAFileErrorToHandle() {
        // The two error calls run first, while no file error is recorded. Without systemId the
        // step fails with SERVICE0037, and with RB it fails with SERVICE0038.
        assertTrue(runStepError("fileErrorPreCheck").startsWith("SERVICE0037"));
        assertTrue(runStepError("fileErrorPreCheck", "systemId", "RB").startsWith("SERVICE0038"));
        // Raising the flag on every gl_system row and adding an RB check row makes both the
        // general and the per-system call succeed.
        sql("UPDATE gl_system SET file_error_flag = 'Y'", String.format(FILE_CHECK, "INP_TRAN_HIST"));
        assertEquals(200, runStep("fileErrorPreCheck").getStatusCodeValue());
        assertEquals(200, runStep("fileErrorPreCheck", "systemId", "RB").getStatusCodeValue());
    }

    @Test
    void inpHistErrorDeleteStepReplaysTheErrorFile() throws Exception {
        // In the history line, the first %s fills gl_seq_no and the second the branch field; 100
        // is the amount that appears in the Redis member.
        String hist = "RB|%s|20261216||||100|PRI||ZHC||||||R1||||LOAN|LOAN||||%s|CNY";
        // H2 is written with an empty branch and H1 with branch 01, and H1 already has an error
        // row that the replay must remove.
        errorFile("hist_1.txt", String.format(hist, "H2", ""), String.format(hist, "H1", "01"));
        sql(String.format(FILE_CHECK, "INP_TRAN_HIST"), "INSERT INTO gl_error_tran_hist (system_id, gl_seq_no) VALUES ('RB', 'H1')");
        // pageSize 1 makes the step read the two lines as separate pages.
        runStep("inpHistErrorDeleteStep", "systemId", "RB", "pageSize", "1");
        assertEquals(1, count("bs_gl_tran_hist", "gl_seq_no = 'H1' AND data_flag = 'INP' AND post_flag = 'N'"));
        // Both lines reach the source table even though only H1 is posted.
        assertEquals(2, count("bs_gl_tran_hist_source", "system_id = 'RB'"));
        assertEquals(0, count("gl_error_tran_hist", "gl_seq_no = 'H1'"));
        assertEquals(1, count("gl_error_tran_hist", "gl_seq_no = 'H2' AND error_desc IS NOT NULL"));
        // One failed line of two is enough for the step to mark the file's detail row and the
        // check row as 'E'.
        assertEquals(1, count("bs_file_check_detail", "status = 'E' AND file_name LIKE '%ERROR/hist_1.txt'"));
        assertEquals(1, count("bs_file_check", "end_flag = 'E'"));
        // The member for a replayed history line joins gl_seq_no and amount: H1 and 100 give
        // "H1_100".
        assertTrue(redisUtil.sHasKey(AcMqDict.MQ_AC.getKey(), "H1_100"));
    }

    @Test
    void inpHistErrorDeleteStepFailsWhenTheErrorFilesCannotBeListed() {
        // Setup deleted the INP tree and no error file is written here, so the listing fails with
        // SERVICE0014.
        sql(String.format(FILE_CHECK, "INP_TRAN_HIST"));
        assertTrue(runStepError("inpHistErrorDeleteStep", "systemId", "RB").startsWith("SERVICE0014"));
    }

    @Test
    void inpPostErrorDeleteStepReplaysTheErrorFile() throws Exception {
        // P1 has the known branch 01, and P2 has branch 99, which is missing from gl_fm_branch.
        errorFile("post1.txt", "|P1|S1|RB||01|CNY|1301|D|5|20261216", "|P2|S2|RB||99|CNY|1301|D|5|20261216");
        sql(String.format(FILE_CHECK, "INP_POST_HIST"));
        runStep("inpPostErrorDeleteStep", "systemId", "RB");
        assertEquals(1, count("bs_gl_post", "reference = 'P1' AND data_flag = 'INP' AND status = 'O'"));
        assertEquals(1, count("gl_error_post_hist", "reference = 'P2' AND error_desc IS NOT NULL"));
        assertEquals(1, count("bs_file_check_detail", "status = 'E' AND local_file_name = 'target/gl-local/RB/INP/ERROR/post1.txt'"));
        assertEquals(1, count("bs_file_check", "end_flag = 'E'"));
        // The member for a replayed post line joins reference, subject, amount and debit/credit
        // flag: "P1_1301_5_D".
        assertTrue(redisUtil.sHasKey(AcMqDict.MQ_AC.getKey(), "P1_1301_5_D"));
    }

    @ParameterizedTest
    @ValueSource(strings = {"batchFileCustIndComponent", "batchPostFileTotalDetailComponent", "batchPostFileTranHistComponent"})
    void fileComponentsRunAsStepsWithoutFilesOfTheirOwn(String step) {
        // No bs_file_check rows of their own exist, so each component run as a step is expected to
        // return an empty list.
        assertEquals(0, runStep(step).getBody().size());
    }

    @Test
    void batchPostFileTranHistComponentHandsOutTheDetailFilesAndRecordsTheirResult() throws Exception {
        errorFile("h1.txt", "x");
        // The EOD_TRAN_HIST check of batch 2 has one detail row, whose remote name is the written
        // error file and whose local name is not yet on disk.
        sql("INSERT INTO bs_file_check (seq_no, system_id, file_type, batch_no, end_flag, tran_date) VALUES"
                        + " ('1', 'RB', 'EOD_TRAN_HIST', '2', 'Y', '2026-12-16'), ('2', 'RB', 'EOD_SUM_TRAN_HIST', '2', 'I', '2026-12-16')",
                "INSERT INTO bs_file_check_detail (gl_index_id, seq_no, batch_no, status, file_name, local_file_name) VALUES"
                        + " (1, '1', '2', 'Y', 'target/gl-remote/RB/INP/ERROR/h1.txt', 'target/gl-local/RB/EOD/h1.txt')");
        PartitionContext partition = new PartitionContext("1", "step", null, null);
        partition.setParam("systemId", "RB");
        // The node list is the local file names of the detail rows for the given file type's
        // checks.
        List<String> nodes = batchPostFileTranHistComponent.getNodeListComponent(partition, "EOD_TRAN_HIST");
        assertEquals(List.of("target/gl-local/RB/EOD/h1.txt"), nodes);
        // The local file name from the node list becomes the data location that the pre-step
        // reads.
        StepContext context = new StepContext("1", "step", null, null, new DataLocation(null, nodes.get(0), null), null);
        // The pre-step is expected to copy the remote file to its local name.
        batchPostFileTranHistComponent.preBatchStepComponent(context);
        assertTrue(Files.exists(Paths.get(nodes.get(0))));
        BsFileCheck fileCheck = new BsFileCheck();
        fileCheck.setSeqNo("1");
        context.setParam("batchFileCheck", fileCheck);
        // STATUS 'N' reports a failed run for check seq_no 1.
        context.setParam("STATUS", "N");
        batchPostFileTranHistComponent.afterBatchStepComponent(context, "EOD_SUM_TRAN_HIST");
        assertEquals(1, count("bs_file_check_detail", "status = 'E'"));
        // The failure marks the detail row 'E', along with the batch's own check and the
        // EOD_SUM_TRAN_HIST check named in the call.
        assertEquals(2, count("bs_file_check", "end_flag = 'E'"));
    }

    private static void errorFile(String name, String... lines) throws Exception {
        Path file = Paths.get("target/gl-remote/RB/INP/ERROR", name);
        Files.createDirectories(file.getParent());
        // Lines are joined with "\n" and no trailing newline, and the ERROR directory is created
        // first if it is missing.
        Files.write(file, String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
    }

    private static void deleteDir(Path dir) throws Exception {
        if (Files.exists(dir)) {
            try (java.util.stream.Stream<Path> paths = Files.walk(dir)) {
                // Reverse path order deletes files and subdirectories before the directory that
                // holds them; failed deletes are ignored.
                paths.sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
    }
}

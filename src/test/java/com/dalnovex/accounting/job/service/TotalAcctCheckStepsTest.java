/*
 * Drives the total account check batch steps, which sum per-account posts into ledger balances and
 * compare those balances with product balances and with account files from source systems. data()
 * sets the dates around run date 2026-12-16 and empties the tables involved. It then adds branch
 * 01, subject 1001, product types P1 (Y) and P2 (N), and source systems RB (LEDGER) and CL (no
 * flag). Each test inserts rows using the shared INSERT prefixes, runs one step and checks the
 * rows it leaves. The file import tests first write their input file to disk, and the error
 * sending test starts a local HTTP server to receive the step's calls.
 */
package com.dalnovex.accounting.job.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalnovex.accounting.job.BatchTestSupport;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Total account check steps on run date 2026-12-16 (checks of 2026-12-15). System RB checks by ledger
 * (total_score_check_flag LEDGER); account 1 of branch 01 (product B1, type P1, amount type BAL, status ZHC) is on subject 1001.
 */
class TotalAcctCheckStepsTest extends BatchTestSupport {

    /**
     * The column before balance is company, which callers set to BOS or C1.
     */
    private static final String POST_BAL = "INSERT INTO gl_ledger_post_bal (system_id, acct_internal_key, branch, ccy, busi_prod, amt_type,"
            + " gl_code, prod_type, accounting_status, marketing_prod, acct_client_no, company, balance) VALUES ";
    /**
     * branch comes before source_branch, so rows written as '99', '01' put 99 in branch and 01 in
     * source_branch.
     */
    private static final String POST = "INSERT INTO bs_gl_post (index_id, system_id, acct_internal_key, branch, source_branch, busi_prod,"
            + " ccy, gl_code, amt_type, post_date, accounting_status, prod_type, acct_client_no, cr_dr_ind, amount) VALUES ";
    /**
     * equal_flag 0 marks an equal row, and 1 or 2 a difference, matching the values the product
     * balance check writes.
     */
    private static final String TOTAL = "INSERT INTO gl_total_check (gl_index_id, send_system, branch, busi_prod, ccy, company, run_date,"
            + " equal_flag) VALUES ";

    @BeforeEach
    void data() {
        // The middle date is the run date; the checks are stamped with the previous date,
        // 2026-12-15.
        systemDates("2026-12-15", "2026-12-16", "2026-12-17");
        // Clearing every table used here keeps counts limited to the test's own rows.
        for (String table : new String[]{"gl_fm_branch", "gl_subject", "gl_prod_type", "gl_source_system_def", "bs_gl_post",
                "gl_ledger_post_bal", "gl_ledger_post_bal_detail", "gl_ledger_acct_bal", "gl_ledger_total_check", "gl_total_check",
                "gl_prod_bal", "gl_batch_tran", "gl_amount_mapping"}) {
            sql("DELETE FROM " + table);
        }
        // P2 carries N and CL has no check flag; the grouping test relies on both to show which
        // posts are left out.
        sql("INSERT INTO gl_fm_branch (branch, accounting_branch_flag) VALUES ('01', 'Y')",
                "INSERT INTO gl_subject (subject_code, gl_type) VALUES ('1001', 'I')",
                "INSERT INTO gl_prod_type VALUES ('P1', 'Y'), ('P2', 'N')",
                "INSERT INTO gl_source_system_def (system_id, total_score_check_flag) VALUES ('RB', 'LEDGER'), ('CL', NULL)");
    }

    @Test
    void groupPostToLedgerDetailStepSumsTheDaysPostsOfLedgerSystems() {
        // Account 1 has a debit of 100 and a credit of 30 from RB with type P1; account 2 has type
        // P2 and account 3 comes from CL, so both must be ignored.
        sql(POST + "(1, 'RB', 1, '99', '01', 'B1', 'CNY', '1001', 'BAL', '2026-12-16', 'ZHC', 'P1', 'C1', 'D', 100),"
                + " (2, 'RB', 1, '99', '01', 'B1', 'CNY', '1001', 'BAL', '2026-12-16', 'ZHC', 'P1', 'C1', 'C', 30),"
                + " (3, 'RB', 2, '99', '01', 'B1', 'CNY', '1001', 'BAL', '2026-12-16', 'ZHC', 'P2', 'C1', 'D', 5),"
                + " (4, 'CL', 3, '99', '01', 'B1', 'CNY', '1001', 'BAL', '2026-12-16', 'ZHC', 'P1', 'C1', 'D', 5)");
        assertEquals(200, runStep("groupPostToLedgerDetailStep", "keyField", "index_id").getStatusCodeValue());
        // There is only one detail row, because the two posts of account 1 are summed into it.
        assertEquals(1, count("gl_ledger_post_bal_detail", "1 = 1"));
        // Debit 100 minus credit 30 gives 70; branch takes the post's source_branch 01 and
        // accounting_branch takes its branch 99, and the row is open (O) on the run date.
        assertEquals(1, count("gl_ledger_post_bal_detail", "acct_internal_key = 1 AND branch = '01' AND accounting_branch = '99'"
                + " AND amount = 70 AND status = 'O' AND tran_date = '2026-12-16' AND marketing_prod = 'B1'"));
        // A post with indicator X, which is neither D nor C, makes a rerun fail with SERVICE0016.
        sql(POST + "(5, 'RB', 1, '99', '01', 'B1', 'CNY', '1001', 'BAL', '2026-12-16', 'ZHC', 'P1', 'C1', 'X', 1)");
        assertTrue(runStepError("groupPostToLedgerDetailStep", "keyField", "index_id").contains("SERVICE0016"));
    }

    @Test
    void updateGledgerPostBalByDetailStepPostsTheDetailsToTheBalances() {
        // Account 1 already has a balance of 500; account 2 has no balance row, only two open
        // details of 40 and 2.
        sql(POST_BAL + "('RB', 1, '01', 'CNY', 'B1', 'BAL', '1001', 'P1', 'ZHC', 'B1', 'C1', 'BOS', 500)",
                "INSERT INTO gl_ledger_post_bal_detail (index_id, acct_internal_key, branch, busi_prod, ccy, gl_code, amt_type, system_id,"
                        + " tran_date, amount, status, accounting_status, prod_type, marketing_prod, acct_client_no) VALUES"
                        + " (1, 1, '01', 'B1', 'CNY', '1001', 'BAL', 'RB', '2026-12-16', -30, 'O', 'ZHC', 'P1', 'B1', 'C1'),"
                        + " (2, 2, '01', 'B1', 'CNY', '1001', 'BAL', 'RB', '2026-12-16', 40, 'O', 'ZHC', 'P1', 'B1', 'C1'),"
                        + " (3, 2, '01', 'B1', 'CNY', '1001', 'BAL', 'RB', '2026-12-16', 2, 'O', 'ZHC', 'P1', 'B1', 'C1')");
        assertEquals(200, runStep("updateGledgerPostBalByDetailStep", "keyField", "index_id", "sharedKey", "branch").getStatusCodeValue());
        // 500 + (-30) = 470, and the change date becomes the run date.
        assertEquals(1, count("gl_ledger_post_bal", "acct_internal_key = 1 AND balance = 470 AND last_change_date = '2026-12-16'"));
        // Account 2 gets a new row summing its details, 40 + 2 = 42, with company BOS.
        assertEquals(1, count("gl_ledger_post_bal", "acct_internal_key = 2 AND balance = 42 AND company = 'BOS'"));
        // All three details move from O to P once applied.
        assertEquals(3, count("gl_ledger_post_bal_detail", "status = 'P'"));
    }

    @Test
    void checkLedgerBalAndProdBalStepComparesTheLedgerWithTheProductBalances() {
        // In the ledger, B1 on keys 1 and 2 totals 100 + 200 = 300 and B2 (50) appears only there;
        // product balances hold B1 at 300 and B3 (20) only there.
        sql(POST_BAL + "('RB', 1, '01', 'CNY', 'B1', 'BAL', '1001', 'P1', 'ZHC', 'B1', 'C1', 'C1', 100),"
                        + " ('RB', 2, '01', 'CNY', 'B1', 'BAL', '1001', 'P1', 'ZHC', 'B1', 'C1', 'C1', 200),"
                        + " ('RB', 3, '01', 'CNY', 'B2', 'BAL', '1001', 'P1', 'ZHC', 'B2', 'C1', 'C1', 50)",
                "INSERT INTO gl_prod_bal (system_id, branch, ccy, busi_prod, prod_type, gl_code, company, actual_bal) VALUES"
                        + " ('RB', '01', 'CNY', 'B1', 'P1', '1001', 'C1', 300), ('RB', '01', 'CNY', 'B3', 'P1', '1001', 'C1', 20)");
        assertEquals(200, runStep("checkLedgerBalAndProdBalStep").getStatusCodeValue());
        // B1 matches at 300 against 300, so it gets flag 0, dated with the previous date.
        assertEquals(1, count("gl_total_check", "busi_prod = 'B1' AND equal_flag = '0' AND run_date = '2026-12-15' AND send_system = 'RB'"));
        // B2 is missing from product balances, giving flag 2 and diff 0 - 50 = -50.
        assertEquals(1, count("gl_total_check", "busi_prod = 'B2' AND equal_flag = '2' AND diff_amount = -50"));
        // B3 is missing from the ledger, giving flag 1 and diff 20 - 0 = 20.
        assertEquals(1, count("gl_total_check", "busi_prod = 'B3' AND equal_flag = '1' AND diff_amount = 20"));
    }

    @Test
    void fileAcctHistDetailImportStepStoresTheAccountBalancesOfTheFile() throws Exception {
        // The file goes under the batch's target_down_path with its local_file_name.
        Path file = Paths.get("target/gl-remote/RB/acct1.txt");
        Files.createDirectories(file.getParent());
        // Two pipe separated rows, the second with amount type SRC.
        Files.write(file, ("RB|01|CNY|B1||BAL|ZHC|1|1001|80.00|20261215||A1\nRB|01|CNY|B1||SRC|ZHC|2|1001|50.00|20261215||A2")
                .getBytes(StandardCharsets.UTF_8));
        // SRC maps to BAL, the batch is pending (P), and total check row 1 exists for the import
        // to flag.
        sql("INSERT INTO gl_amount_mapping VALUES ('BAL', 'BAL'), ('SRC', 'BAL')",
                "INSERT INTO gl_batch_tran (batch_no, system_id, tran_date, local_file_name, local_file_path, target_down_path, batch_status)"
                        + " VALUES ('B1', 'RB', '2026-12-15', 'acct1.txt', 'target/gl-local/batch/', 'target/gl-remote/RB/', 'P')",
                TOTAL + "(1, 'RB', '01', 'B1', 'CNY', 'C1', '2026-12-15', '0')");
        // The response is not checked; the outcome is read from the tables.
        runStep("fileAcctHistDetailImportStep", "batchNo", "B1", "systemId", "RB");
        assertEquals(2, count("gl_ledger_acct_bal", "system_id = 'RB' AND base_acct_no LIKE 'A%' AND gl_index_id IS NOT NULL"));
        // A2's SRC amount is stored as BAL through the mapping.
        assertEquals(1, count("gl_ledger_acct_bal", "base_acct_no = 'A2' AND amt_type = 'BAL'"));
        // The batch moves from P to B.
        assertEquals(1, count("gl_batch_tran", "batch_status = 'B'"));
        // The matching total check row is flagged as checked.
        assertEquals(1, count("gl_total_check", "check_flag = 'Y'"));
    }

    @Test
    void fileAcctHistDetailImportStepFailsTheBatchOfAFileWithAnInvalidRow() throws Exception {
        // A separate file name keeps this file apart from the other import test's file.
        Path file = Paths.get("target/gl-remote/RB/acct2.txt");
        Files.createDirectories(file.getParent());
        // The first row's eighth field, which holds 1 or 2 in the valid file, is empty; the second
        // row is valid.
        Files.write(file, "RB|01|CNY|B1||BAL|ZHC||1001|80.00|20261215||A3\nRB|01|CNY|B1||BAL|ZHC|2|1001|50.00|20261215||A4"
                .getBytes(StandardCharsets.UTF_8));
        sql("INSERT INTO gl_batch_tran (batch_no, system_id, tran_date, local_file_name, local_file_path, target_down_path, batch_status)"
                + " VALUES ('B1', 'RB', '2026-12-15', 'acct2.txt', 'target/gl-local/batch/', 'target/gl-remote/RB/', 'P')");
        runStep("fileAcctHistDetailImportStep", "batchNo", "B1", "systemId", "RB", "pageSize", "1");
        // One bad row fails the whole batch (F).
        assertEquals(1, count("gl_batch_tran", "batch_status = 'F'"));
    }

    @Test
    void checkLedgerPostAndAcctStepRecordsTheAccountsThatDifferFromTheLedger() {
        // The ledger holds key 1 at -100 and key 2 at 50; the account rows hold key 1 at 80, key 2
        // at 50 and key 3 at 7, and key 3 has no ledger row.
        sql(POST_BAL + "('RB', 1, '01', 'CNY', 'B1', 'BAL', '1001', 'P1', 'ZHC', 'B1', 'C1', 'C1', -100),"
                        + " ('RB', 2, '01', 'CNY', 'B1', 'BAL', '1001', 'P1', 'ZHC', 'B1', 'C1', 'C1', 50)",
                "INSERT INTO gl_ledger_acct_bal (system_id, branch, ccy, busi_prod, amt_type, accounting_status, acct_internal_key, gl_code,"
                        + " balance, tran_date) VALUES ('RB', '01', 'CNY', 'B1', 'BAL', 'ZHC', 1, '1001', 80, '2026-12-15'),"
                        + " ('RB', '01', 'CNY', 'B1', 'BAL', 'ZHC', 2, '1001', 50, '2026-12-15'),"
                        + " ('RB', '01', 'CNY', 'B1', 'BAL', 'ZHC', 3, '1001', 7, '2026-12-15')",
                TOTAL + "(1, 'RB', '01', 'B1', 'CNY', 'C1', '2026-12-15', '0')");
        assertEquals(200, runStep("checkLedgerPostAndAcctStep", "keyField", "acct_internal_key", "systemId", "RB").getStatusCodeValue());
        // Keys 1 and 3 differ, while key 2 agrees at 50 against 50.
        assertEquals(2, count("gl_ledger_total_check", "equal_flag = 'N' AND check_date = '2026-12-15'"));
        // Ledger -100 against account 80 is expected to give diff 20.
        assertEquals(1, count("gl_ledger_total_check", "acct_internal_key = 1 AND gl_balance = -100 AND diff_amount = 20"));
        // A key missing from the ledger shows gl_balance 0 and diff -7 against the account's 7.
        assertEquals(1, count("gl_ledger_total_check", "acct_internal_key = 3 AND gl_balance = 0 AND diff_amount = -7"));
        assertEquals(1, count("gl_total_check", "check_flag = 'Y'"));
    }

    @Test
    void getErrorForTotalCheckStepSendsEachSystemsDifferences() throws Exception {
        // Request bodies are kept by path in a concurrent map, because the handler runs on a
        // server thread while the test reads the map.
        Map<String, String> bodies = new ConcurrentHashMap<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18091), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            bodies.put(path, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Paths under /RB/ get 200 and all others get 500, so RB's sends succeed and CL's
            // fail; -1 means no response body.
            exchange.sendResponseHeaders(path.startsWith("/RB/") ? 200 : 500, -1);
            exchange.close();
        });
        server.start();
        try {
            // RB has one row with flag 1 and one with flag 0; CL has rows with flags 2 and 1.
            sql(TOTAL + "(1, 'RB', '01', 'B1', 'CNY', 'C1', '2026-12-15', '1'), (2, 'RB', '01', 'B2', 'CNY', 'C1', '2026-12-15', '0'),"
                    + " (3, 'CL', '01', 'B1', 'CNY', 'C1', '2026-12-15', '2'), (4, 'CL', '01', 'B1', 'CNY', 'C1', '2026-12-15', '1')");
            assertEquals(200, runStep("getErrorForTotalCheckStep").getStatusCodeValue());
            // Both RB rows are flagged as sent after the 200 reply.
            assertEquals(2, count("gl_total_check", "send_system = 'RB' AND send_flag = 'Y'"));
            // CL's rows stay N because its call got 500.
            assertEquals(2, count("gl_total_check", "send_system = 'CL' AND send_flag = 'N'"));
            // Splitting on glIndexId counts its occurrences in CL's body: exactly one.
            assertEquals(1, bodies.get("/CL/getAcct").split("glIndexId").length - 1);
            // The request carries the run date 2026-12-16, not the stored 2026-12-15.
            assertTrue(bodies.get("/RB/getAcct").contains("\"runDate\":\"2026-12-16\""));
        } finally {
            // Stopping the server in finally releases the port even when an assertion fails.
            server.stop(0);
        }
    }
}

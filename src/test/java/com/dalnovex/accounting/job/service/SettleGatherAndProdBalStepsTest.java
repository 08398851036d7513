/*
 * Covers the batch steps that balance-check postings, send paired postings to an HTTP endpoint,
 * gather posting groups upward, post product balances and their months, and check, net, archive
 * and move settlement entries. Each test clears the tables the steps touch, seeds a few rows, and
 * runs one or more steps through runStep. It then checks the rows left behind with count. Several
 * tests run a step twice, to show that a rerun on the same day leaves the same rows. Others chain
 * steps whose output feeds the next step, so their order within the test matters.
 */
package com.dalnovex.accounting.job.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalnovex.accounting.job.BatchTestSupport;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * Settlement, gathering, product balance and balance-check steps on run date 2026-12-16. Branch 02 sums into its
 * parent 01; subject 1001 (debit balance) sums into its control subject 10.
 */
class SettleGatherAndProdBalStepsTest extends BatchTestSupport {

    /** An account's elements as the summing statements match them. */
    private static final String KEYS = "client_no, profit_center, seq_no, company, group_client, system_id";
    /**
     * Values in the same column order as KEYS; tests splice both strings into their inserts so
     * accounts and groups share these elements.
     */
    private static final String KEY_VALUES = "'C1', '99', '1', 'C1', 'G1', 'RB'";
    /**
     * Format slots are the table, branch and tran_date. The row is a debit of 100 on subject 1001,
     * product P1. Its profit center, company, seq_no and system match KEY_VALUES.
     */
    private static final String PROD = "INSERT INTO %s (index_id, system_id, branch, ccy, gl_code, prod_type, busi_prod, marketing_prod,"
            + " profit_center, company, seq_no, tran_date, balance, dr_tran_amt, cr_tran_amt) VALUES (1, 'RB', '%s', 'CNY', '1001', 'P1',"
            + " 'B1', 'M1', '99', 'C1', '1', '%s', 100, 100, 0)";
    /**
     * Column list only; each test appends its own value tuples.
     */
    private static final String SETTLE = "INSERT INTO gl_system_settle_post (index_id, system_id, blame_system_id, channel_seq_no,"
            + " reference, branch, ccy, gl_code, cr_dr_ind, amount, post_date, mistake_status) VALUES ";

    @BeforeEach
    void data() {
        systemDates("2026-12-15", "2026-12-16", "2026-12-17");
        for (String table : new String[]{"gl_fm_branch", "gl_subject", "gl_post", "bs_gl_post", "gl_balance_check_inp", "bs_gl_post_vat",
                "gl_post_group", "gl_post_group_sum", "gl_post_group_sum_hist", "mul_post_group_sum_hist", "gl_acct", "gl_acct_hist",
                "gl_acct_sum", "gl_acct_sum_hist", "mul_gl_acct", "mul_gl_acct_hist", "mul_gl_acct_sum", "mul_gl_acct_sum_hist",
                "gl_month_base_sum", "mul_gl_month_base_sum", "gl_prod_group", "gl_prod_group_hist", "gl_prod_group_presume",
                "gl_prod_group_hist_presume", "gl_prod_group_sum", "gl_prod_group_sum_hist", "gl_prod_bal", "gl_prod_bal_hist",
                "gl_prod_bal_presume", "gl_prod_bal_hist_presume", "gl_prod_bal_sum", "gl_prod_month", "gl_system_settle_post",
                "gl_system_settle_check_detail", "gl_system_settle_check_sum", "gl_system_settle_detail_hist",
                "gl_system_settle_sum_hist", "bs_gl_tran_hist", "gl_settle_rule", "gl_settle_branch_change", "gl_branch_change",
                "gl_intra_acct", "gl_tran_hist", "gl_parameter"}) {
            sql("DELETE FROM " + table);
        }
        // Branch 02 has parent 01, whose internal client is C01. Subject 1001 rolls up to control
        // subject 10, and both are debit-balance ('D') subjects.
        sql("INSERT INTO gl_fm_branch (branch, accounting_branch_flag, internal_client, parent_branch) VALUES ('01', 'Y', 'C01', NULL),"
                        + " ('02', 'Y', 'C02', '01')",
                "INSERT INTO gl_subject (subject_code, balance_way, control_subject) VALUES ('10', 'D', NULL), ('1001', 'D', '10')");
    }

    @ParameterizedTest(name = "{0}")
    @CsvSource({"inpBalanceCreditStep, gl_post, GL", "inpBalanceCreditBatchStep, bs_gl_post, BS_GL"})
    void balanceCreditStepsRecordTheUnbalancedEntriesOfEachBranch(String step, String table, String dataType) {
        sql("INSERT INTO " + table + " (index_id, branch, ccy, system_id, cr_dr_ind, amount, post_date) VALUES"
                        + " (1, '01', 'CNY', 'RB', 'D', 100, '2026-12-16'), (2, '01', 'CNY', 'CL', 'C', 60, '2026-12-16'),"
                        + " (3, '02', 'CNY', 'RB', 'D', 10, '2026-12-16'), (4, '02', 'CNY', 'RB', 'C', 10, '2026-12-16')",
                "INSERT INTO gl_balance_check_inp (gl_index_id, branch, data_type) VALUES (1, '01', '" + dataType + "')");
        // Branch 01 posts a 100 debit against a 60 credit, leaving 40 unbalanced. Branch 02's 10
        // and 10 cancel out, so it yields no row.
        assertEquals(200, runStep(step, "keyField", "branch").getStatusCodeValue());
        assertEquals(1, count("gl_balance_check_inp", "branch = '01' AND data_type = '" + dataType + "' AND amount = 40"));
        // The preseeded row for index 1 is gone, leaving only the new amount-40 row for this data
        // type.
        assertEquals(1, count("gl_balance_check_inp", "1 = 1"));
        // With muti_settle_mode '0', a rerun records branch 01's entries per system. That gives
        // RB's debit of 100 and CL's credit as -60, instead of their net.
        sql("UPDATE gl_system SET muti_settle_mode = '0'");
        runStep(step, "keyField", "branch");
        assertEquals(2, count("gl_balance_check_inp", "branch = '01' AND amount IN (100, -60)"));
    }

    @Test
    void dailyEndOfSupplyQuantityStepSendsThePairsToTheCoreUntilItAccepts() throws Exception {
        // Status the local server answers with. It starts at 500 so that the first run fails.
        AtomicInteger status = new AtomicInteger(500);
        AtomicInteger calls = new AtomicInteger();
        // Fixed local port 18090, so the port must be free when the test runs. The handler counts
        // each call and answers with the held status and no body.
        HttpServer core = HttpServer.create(new InetSocketAddress("127.0.0.1", 18090), 0);
        core.createContext("/bte/debtTransaction", exchange -> {
            calls.incrementAndGet();
            exchange.sendResponseHeaders(status.get(), -1);
            exchange.close();
        });
        core.start();
        try {
            String post = "INSERT INTO bs_gl_post (index_id, reference, trade_no, ccy, gl_code, cr_dr_ind, amount, post_date) VALUES ";
            sql(post + "(1, 'R1', 'T1', 'CNY', '1001', 'D', 100, '2026-12-16'), (2, 'R1', 'T1', 'CNY', '2001', 'C', 100, '2026-12-16')");
            // The failed run's error message begins with the returned status. No row is flagged,
            // so the R1 pair is still pending for the next run.
            assertTrue(runStepError("dailyEndOfSupplyQuantityStep").startsWith("500"));
            assertEquals(0, count("bs_gl_post", "raise_type = 'Y' OR handle_account_flag = 'Y'"));
            status.set(200);
            // The counter is cleared so that only calls from the second run are counted.
            calls.set(0);
            // Reference R2 has one debit of 100 against two credits, 60 (T3) and 40 (T4).
            sql(post + "(3, 'R2', 'T2', 'CNY', '1001', 'D', 100, '2026-12-16'), (4, 'R2', 'T3', 'CNY', '2001', 'C', 60, '2026-12-16'),"
                    + " (5, 'R2', 'T4', 'CNY', '2001', 'C', 40, '2026-12-16')");
            assertEquals(200, runStep("dailyEndOfSupplyQuantityStep").getStatusCodeValue());
            // Three calls cover R1, left from the failed run, and R2's split credits. All five
            // rows end up flagged on both columns.
            assertEquals(3, calls.get());
            assertEquals(5, count("bs_gl_post", "raise_type = 'Y' AND handle_account_flag = 'Y'"));
            // Two VAT rows are expected, each carrying T3's amount of 60.
            assertEquals(2, count("bs_gl_post_vat", "trade_no = 'T3' AND amount = 60"));
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            core.stop(0);
        }
    }

    /**
     * One open ('O') group for the given branch: a debit of 100 on subject 1001, traded
     * 2026-12-16, period M12.
     */
    private void postGroup(String branch) {
        sql("INSERT INTO gl_post_group (index_id, branch, ccy, gl_code, " + KEYS + ", tran_date, un_real, status, amount, dr_tran_amt,"
                + " cr_tran_amt, dr_tran_count, cr_tran_count, period_no) VALUES (1, '" + branch + "', 'CNY', '1001', " + KEY_VALUES
                + ", '2026-12-16', 'N', 'O', 100, 100, 0, 1, 0, 'M12')");
    }

    @Test
    void gatherStepsSumTheGroupsToTheControlSubjectsAndTheParentBranches() {
        postGroup("02");
        // The first pass sums branch 02's 1001 group onto control subject 10 in the same branch.
        // It returns one segment.
        List<?> segments = runStep("glGatherBranchSumCodeStep", "keyField", "branch", "sharedKey", "branch").getBody();
        assertEquals(1, segments.size(), String.valueOf(segments));
        assertEquals(1, count("gl_post_group_sum", "branch = '02' AND source_branch = '02' AND gl_code = '10' AND source_subject_code = '1001'"
                + " AND amount = 100"));
        // Copies the group to parent 01. The copy keeps source branch 02 and subject 1001, and
        // takes 01's internal client C01 as client_no.
        runStep("glGatherSumBranchBaseStep", "keyField", "branch", "sharedKey", "branch");
        assertEquals(1, count("gl_post_group_sum", "branch = '01' AND source_branch = '02' AND gl_code = '1001' AND client_no = 'C01'"));
        // Sums the parent's copy onto subject 10, still citing source branch 02.
        runStep("glGatherSumBranchSumCodeStep", "keyField", "branch", "sharedKey", "branch");
        assertEquals(1, count("gl_post_group_sum", "branch = '01' AND source_branch = '02' AND gl_code = '10' AND amount = 100"));
        // Rerunning the first step adds nothing. Three rows remain: 02/10, 01/1001 and 01/10.
        runStep("glGatherBranchSumCodeStep", "keyField", "branch", "sharedKey", "branch");
        assertEquals(3, count("gl_post_group_sum", "1 = 1"));
    }

    @Test
    void updGlAcctSumStepOpensTheSumAccountsAndTheirMonthBase() {
        // An open sum group of debit 100 on subject 10, whose balance way becomes 'A'. Period M11
        // has an opening debit of 300.
        sql("INSERT INTO gl_post_group_sum (index_id, branch, ccy, gl_code, " + KEYS + ", tran_date, status, amount, dr_tran_amt, cr_tran_amt,"
                + " dr_tran_count, cr_tran_count, period_no) VALUES (1, '01', 'CNY', '10', " + KEY_VALUES + ", '2026-12-16', 'O', 100, 100, 0,"
                + " 1, 0, 'M12')",
                "UPDATE gl_subject SET balance_way = 'A' WHERE subject_code = '10'",
                "INSERT INTO gl_month_base_sum (branch, ccy, gl_code, profit_center, company, system_id, period_no, year, begin_bal_dr,"
                        + " begin_bal_cr, net_amt_dr, net_amt_cr) VALUES ('01', 'CNY', '10', '99', 'C1', 'RB', 'M11', '2026', 300, 0, 0, 0)");
        assertEquals(1, runStep("updGlAcctSumStep", "keyField", "branch", "sharedKey", "branch").getBody().size());
        // The 100 debit lands wholly on the debit side of the new sum account.
        assertEquals(1, count("gl_acct_sum", "branch = '01' AND gl_code = '10' AND actual_bal = 100 AND dr_actual_bal = 100 AND cr_actual_bal = 0"));
        // Period M12 is opened for 2026 with net debit 100 from the group. Its opening debit of
        // 300 is M11's 300 plus M11's zero net.
        assertEquals(1, count("gl_month_base_sum", "branch = '01' AND gl_code = '10' AND period_no = 'M12' AND year = '2026' AND net_amt_dr = 100"));
        assertEquals(1, count("gl_month_base_sum", "period_no = 'M12' AND begin_bal_dr = 300"));
        // The group's status moves from 'O' to 'P'.
        assertEquals(1, count("gl_post_group_sum", "status = 'P'"));
    }

    @Test
    void updGlAcctSumDrCrBalStepsSumTheSubAccountsOfEachSumAccount() {
        // Sub-account 1001 holds debit 70 under sum account 10, which has the same elements and
        // starts at 0. The multi-unit pair does the same with 30.
        sql("INSERT INTO gl_acct (internal_key, branch, ccy, gl_code, " + KEYS + ", dr_actual_bal, cr_actual_bal) VALUES"
                        + " (1, '01', 'CNY', '1001', " + KEY_VALUES + ", 70, 0)",
                "INSERT INTO gl_acct_sum (internal_key, branch, ccy, gl_code, " + KEYS + ", dr_actual_bal) VALUES (1, '01', 'CNY', '10', "
                        + KEY_VALUES + ", 0)",
                "INSERT INTO mul_gl_acct (internal_key, business_unit, branch, gl_code, profit_center, company, group_client, seq_no,"
                        + " dr_actual_bal) VALUES (1, 'BU1', '01', '1001', '99', 'C1', 'G1', '1', 30)",
                "INSERT INTO mul_gl_acct_sum (internal_key, business_unit, branch, gl_code, profit_center, company, group_client, seq_no)"
                        + " VALUES (1, 'BU1', '01', '10', '99', 'C1', 'G1', '1')");
        assertEquals(200, runStep("updGlAcctSumDrCrBalStep", "keyField", "subject_code", "sharedKey", "branch").getStatusCodeValue());
        assertEquals(200, runStep("updMulGlAcctSumDrCrBalStep", "keyField", "subject_code", "sharedKey", "branch").getStatusCodeValue());
        // Each sum account takes the total of its sub-accounts: 70 and 30.
        assertEquals(1, count("gl_acct_sum", "dr_actual_bal = 70 AND cr_actual_bal = 0"));
        assertEquals(1, count("mul_gl_acct_sum", "dr_actual_bal = 30 AND cr_actual_bal = 0"));
    }

    @Test
    void updAcctSumHistDrCrBalStepsRestateTheDaysALateSumReaches() {
        // A sum group backed up on 2026-12-16 but traded on 2026-12-15 has reached a day already
        // closed. The 2026-12-15 snapshots hold sub-account debits of 30 and, below, 20.
        sql("INSERT INTO gl_post_group_sum_hist (index_id, backup_date, branch, ccy, gl_code, " + KEYS + ", tran_date) VALUES"
                        + " (1, '2026-12-16', '01', 'CNY', '10', " + KEY_VALUES + ", '2026-12-15')",
                "INSERT INTO gl_acct_sum_hist (internal_key, backup_date, branch, ccy, gl_code, " + KEYS + ") VALUES"
                        + " (1, '2026-12-15', '01', 'CNY', '10', " + KEY_VALUES + ")",
                "INSERT INTO gl_acct_hist (internal_key, backup_date, branch, ccy, gl_code, " + KEYS + ", dr_actual_bal) VALUES"
                        + " (1, '2026-12-15', '01', 'CNY', '1001', " + KEY_VALUES + ", 30)",
                "INSERT INTO mul_post_group_sum_hist (index_id, backup_date, business_unit, branch, gl_code, profit_center, company,"
                        + " group_client, seq_no, tran_date) VALUES (1, '2026-12-16', 'BU1', '01', '10', '99', 'C1', 'G1', '1', '2026-12-15')",
                "INSERT INTO mul_gl_acct_sum_hist (internal_key, backup_date, business_unit, branch, gl_code, profit_center, company,"
                        + " group_client, seq_no) VALUES (1, '2026-12-15', 'BU1', '01', '10', '99', 'C1', 'G1', '1')",
                "INSERT INTO mul_gl_acct_hist (internal_key, backup_date, business_unit, branch, gl_code, profit_center, company,"
                        + " group_client, seq_no, dr_actual_bal) VALUES (1, '2026-12-15', 'BU1', '01', '1001', '99', 'C1', 'G1', '1', 20)");
        assertEquals(200, runStep("updGlAcctSumHistDrCrBalStep", "keyField", "index_id").getStatusCodeValue());
        assertEquals(200, runStep("updMulGlAcctSumHistDrCrBalStep", "keyField", "index_id").getStatusCodeValue());
        // The 2026-12-15 sum snapshots are restated from their sub-account snapshots, with no
        // change to other dates.
        assertEquals(1, count("gl_acct_sum_hist", "backup_date = '2026-12-15' AND dr_actual_bal = 30"));
        assertEquals(1, count("mul_gl_acct_sum_hist", "backup_date = '2026-12-15' AND dr_actual_bal = 20"));
    }

    /**
     * Semicolons separate the arguments because the key and value columns contain commas. The gl
     * table is keyed by ccy and system_id, the multi-unit table by business_unit.
     */
    @ParameterizedTest(name = "{0}")
    @CsvSource(delimiter = ';', quoteCharacter = '"', value = {
        "updGlMonthBaseSumStep; gl_month_base_sum; ccy, system_id; 'CNY', 'RB'",
        "updMulGlMonthBaseSumStep; mul_gl_month_base_sum; business_unit; 'BU1'"})
    void monthBaseStepsOpenTheNewPeriodFromTheLastOne(String step, String table, String keys, String values) {
        // Period M11 has an opening debit of 10 and a net debit of 5.
        sql("INSERT INTO " + table + " (branch, gl_code, profit_center, company, year, period_no, begin_bal_dr, begin_bal_cr, net_amt_dr,"
                + " net_amt_cr, " + keys + ") VALUES ('01', '10', '99', 'C1', '2026', 'M11', 10, 0, 5, 0, " + values + ")");
        sql("UPDATE gl_system SET period_no = 'M12'");
        // With run date 2026-12-16 the step returns an empty body and opens no period.
        assertEquals(0, runStep(step, "keyField", "branch").getBody().size());
        // Dates starting 2026-11-30, with next date 2026-12-01, make the run open period M12.
        // period_no is set again after the dates change.
        systemDates("2026-11-30", "2026-12-01", "2026-12-02");
        sql("UPDATE gl_system SET period_no = 'M12'");
        assertEquals(200, runStep(step, "keyField", "branch").getStatusCodeValue());
        // M12 opens with 10 + 5 = 15 and its net reset to 0.
        assertEquals(1, count(table, "period_no = 'M12' AND year = '2026' AND begin_bal_dr = 15 AND net_amt_dr = 0"));
    }

    @ParameterizedTest(name = "{0}")
    @CsvSource({"genGlProdBalStep, 2026-12-16", "genOldGlProdBalStep, 2026-12-15"})
    void prodBalStepsPostTheGroupsToTheBalancesAndTheirMonth(String step, String tranDate) {
        // Subject 1001 becomes 'A'. Product month M11 has an opening debit of 50 and a net debit
        // of 10.
        sql(String.format(PROD, "gl_prod_group", "01", tranDate), "UPDATE gl_subject SET balance_way = 'A' WHERE subject_code = '1001'",
                "INSERT INTO gl_prod_month (system_id, branch, ccy, gl_code, prod_type, busi_prod, marketing_prod, profit_center, company, year,"
                        + " period_no, tran_date, begin_bal_dr, begin_bal_cr, net_amt_dr, net_amt_cr) VALUES ('RB', '01', 'CNY', '1001', 'P1', 'B1',"
                        + " 'M1', '99', 'C1', '2026', 'M11', '2026-01-01', 50, 0, 10, 0)");
        assertEquals(200, runStep(step, "keyField", "branch").getStatusCodeValue());
        assertEquals(1, count("gl_prod_bal", "branch = '01' AND prod_type = 'P1' AND actual_bal = 100 AND dr_actual_bal = 100"));
        assertEquals(1, count("gl_prod_month", "period_no = 'M12' AND year = '2026' AND net_amt_dr = 100"));
        // M12 opens with 50 + 10 = 60, while the new 100 goes to its net debit.
        assertEquals(1, count("gl_prod_month", "period_no = 'M12' AND begin_bal_dr = 60"));
        // The posted group moves to history with a gl_index_id assigned, leaving the group table
        // empty.
        assertEquals(1, count("gl_prod_group_hist", "index_id = 1 AND gl_index_id IS NOT NULL"));
        assertEquals(0, count("gl_prod_group", "1 = 1"));
    }

    @Test
    void genGlProdBalStepAddsToAnExistingBalance() {
        // An existing balance of 50 with the same product elements as the group.
        sql(String.format(PROD, "gl_prod_group", "01", "2026-12-16"),
                "INSERT INTO gl_prod_bal (system_id, branch, ccy, gl_code, prod_type, busi_prod, marketing_prod, profit_center, company,"
                        + " seq_no, actual_bal, dr_actual_bal, cr_actual_bal) VALUES ('RB', '01', 'CNY', '1001', 'P1', 'B1', 'M1', '99', 'C1', '1',"
                        + " 50, 50, 0)");
        runStep("genGlProdBalStep", "keyField", "branch");
        // The group adds to the matched balance, 50 + 100 = 150, instead of creating a second row.
        assertEquals(1, count("gl_prod_bal", "actual_bal = 150 AND dr_actual_bal = 150"));
        assertEquals(1, count("gl_prod_bal", "1 = 1"));
    }

    @Test
    void genGlProdBalPresumeStepPostsThePresumedGroups() {
        sql(String.format(PROD, "gl_prod_group_presume", "01", "2026-12-16"));
        assertEquals(200, runStep("genGlProdBalPresumeStep").getStatusCodeValue());
        assertEquals(1, count("gl_prod_bal_presume", "actual_bal = 100"));
        assertEquals(1, count("gl_prod_group_hist_presume", "index_id = 1"));
        assertEquals(0, count("gl_prod_group_presume", "1 = 1"));
    }

    @Test
    void backUpProdStepsSnapshotTheBalances() {
        // One normal balance and one presumed balance, each with index 1 in branch 01.
        sql("INSERT INTO gl_prod_bal (index_id, branch, actual_bal) VALUES (1, '01', 100)",
                "INSERT INTO gl_prod_bal_presume (index_id, branch, actual_bal) VALUES (1, '01', 80)");
        assertEquals(200, runStep("backUpProdDataStep").getStatusCodeValue());
        assertEquals(200, runStep("backUpProdPresumeDataStep").getStatusCodeValue());
        // Both snapshots are dated with the run date, 2026-12-16.
        assertEquals(1, count("gl_prod_bal_hist", "index_id = 1 AND backup_date = '2026-12-16' AND actual_bal = 100"));
        assertEquals(1, count("gl_prod_bal_hist_presume", "index_id = 1 AND backup_date = '2026-12-16' AND actual_bal = 80"));
    }

    @Test
    void prodSumStepsGatherTheGroupsToTheParentBranchBalances() {
        // A product group in branch 02, whose parent is 01.
        sql(String.format(PROD, "gl_prod_group", "02", "2026-12-16"));
        assertEquals(200, runStep("glGatherProdSumBranchStep", "keyField", "index_id").getStatusCodeValue());
        // The gathered row sits in parent 01 and keeps source branch 02.
        assertEquals(1, count("gl_prod_group_sum", "branch = '01' AND source_branch = '02' AND balance = 100"));
        assertEquals(200, runStep("genGlProdBalSumStep", "keyField", "index_id").getStatusCodeValue());
        assertEquals(1, count("gl_prod_bal_sum", "branch = '01' AND prod_type = 'P1' AND actual_bal = 100 AND dr_actual_bal = 100"));
        // The posted sum rows are archived under the run date and removed from the sum table.
        assertEquals(1, count("gl_prod_group_sum_hist", "backup_date = '2026-12-16'"));
        assertEquals(0, count("gl_prod_group_sum", "1 = 1"));
    }

    @Test
    void glSystemSettleCheckStepPassesTheMatchingChannelsAndRecordsTheOthers() {
        // The rows pair by channel_seq_no. S1 has both sides at 100 on the same day. S2 has only
        // RB's side. S3's sides are 80 and 70. S4's sides are equal but dated a day apart.
        sql(SETTLE + "(1, 'RB', 'CL', 'S1', 'R1', '01', 'CNY', '3002', 'D', 100, '2026-12-16', 'N'),"
                + " (2, 'CL', 'RB', 'S1', 'R1', '01', 'CNY', '3002', 'D', 100, '2026-12-16', 'N'),"
                + " (3, 'RB', 'CL', 'S2', 'R2', '01', 'CNY', '3002', 'D', 50, '2026-12-16', 'N'),"
                + " (4, 'RB', 'CL', 'S3', 'R3', '01', 'CNY', '3002', 'D', 80, '2026-12-16', 'N'),"
                + " (5, 'CL', 'RB', 'S3', 'R3', '01', 'CNY', '3002', 'D', 70, '2026-12-16', 'N'),"
                + " (6, 'RB', 'CL', 'S4', 'R4', '01', 'CNY', '3002', 'D', 10, '2026-12-16', 'N'),"
                + " (7, 'CL', 'RB', 'S4', 'R4', '01', 'CNY', '3002', 'D', 10, '2026-12-15', 'N')");
        assertEquals(200, runStep("glSystemSettleCheckStep", "keyField", "channel_seq_no").getStatusCodeValue());
        // Matched S1 passes, so both its posts are set to 'Y' and no detail row is written for it.
        assertEquals(2, count("gl_system_settle_post", "channel_seq_no = 'S1' AND mistake_status = 'Y'"));
        // One-sided S2 gets result '1' with its own 50, S3's amount mismatch gets '2', and S4's
        // date mismatch gets '3'.
        assertEquals(1, count("gl_system_settle_check_detail", "channel_seq_no = 'S2' AND check_result = '1' AND amount = 50"));
        assertEquals(1, count("gl_system_settle_check_detail", "channel_seq_no = 'S3' AND check_result = '2'"));
        assertEquals(1, count("gl_system_settle_check_detail", "channel_seq_no = 'S4' AND check_result = '3'"));
        runStep("glSystemSettleCheckStep", "keyField", "channel_seq_no");
        // A rerun leaves the same three detail rows.
        assertEquals(3, count("gl_system_settle_check_detail", "1 = 1"));
    }

    @Test
    void genSystemSettlePostStepPostsTheCounterpartFromTheCoreFlow() {
        // S1 and S2 have only RB's side. A core flow record from system CBS, traded 2026-12-15,
        // carries S2's channel number.
        sql(SETTLE + "(1, 'RB', 'CL', 'S1', 'R1', '01', 'CNY', '3002', 'D', 100, '2026-12-16', 'N'),"
                        + " (2, 'RB', 'CL', 'S2', 'R2', '01', 'CNY', '3002', 'D', 40, '2026-12-16', 'N')",
                "INSERT INTO bs_gl_tran_hist (system_id, gl_seq_no, tran_date, channel_seq_no) VALUES ('CBS', 'G1', '2026-12-15', 'S2')",
                "ALTER TABLE gl_system_settle_check_detail AUTO_INCREMENT = 1", "DELETE FROM gl_sequence WHERE seq_name = 'gl_system_settle_check_detail'");
        // The timer variant returns an empty body and leaves both posts in place.
        assertEquals(0, runStep("genSystemSettlePostForTimerStep", "keyField", "index_id").getBody().size());
        assertEquals(2, count("gl_system_settle_post", "1 = 1"));
        assertEquals(200, runStep("genSystemSettlePostStep", "keyField", "index_id").getStatusCodeValue());
        // For S2, the step posts the missing CL side as a 40 credit blamed on RB. It is dated with
        // the core flow's 2026-12-15.
        assertEquals(1, count("bs_gl_post", "system_id = 'CL' AND blame_system_id = 'RB' AND cr_dr_ind = 'C' AND amount = 40"
                + " AND post_date = '2026-12-15' AND channel_seq_no = 'S2'"));
        // S2's detail gets result '3'. S1, with no core flow, gets '1' with direction 'C', the
        // opposite of its own debit.
        assertEquals(1, count("gl_system_settle_check_detail", "channel_seq_no = 'S2' AND check_result = '3'"));
        assertEquals(1, count("gl_system_settle_check_detail", "channel_seq_no = 'S1' AND check_result = '1' AND cr_dr_ind = 'C'"));
        // S2's post, now settled, is removed; S1's stays.
        assertEquals(1, count("gl_system_settle_post", "channel_seq_no = 'S1'"));
        assertEquals(1, count("gl_system_settle_post", "1 = 1"));
    }

    @Test
    void nettingSettleStepReversesTheNetOfTheCheckedSettlePosts() {
        // Two checked ('Y') RB posts: a 100 debit and a 30 credit. CL's post is unchecked.
        sql(SETTLE + "(1, 'RB', 'CL', 'S1', 'R1', '01', 'CNY', '3002', 'D', 100, '2026-12-16', 'Y'),"
                + " (2, 'RB', 'CL', 'S2', 'R2', '01', 'CNY', '3002', 'C', 30, '2026-12-16', 'Y'),"
                + " (3, 'CL', 'RB', 'S3', 'R3', '01', 'CNY', '3002', 'D', 50, '2026-12-16', 'N')");
        assertEquals(200, runStep("nettingSettleStep").getStatusCodeValue());
        // The checked posts net to a 70 debit, which is reversed by a single 70 credit on 3002.
        // The unchecked post adds nothing.
        assertEquals(1, count("bs_gl_post", "system_id = 'RB' AND gl_code = '3002' AND cr_dr_ind = 'C' AND amount = 70"));
        assertEquals(1, count("bs_gl_post", "1 = 1"));
        // Both netted posts move from 'Y' to 'S'.
        assertEquals(2, count("gl_system_settle_post", "mistake_status = 'S'"));
    }

    @Test
    void systemSettleCheckSumStepSumsTheDetailsOfEachBranch() {
        String detail = "INSERT INTO gl_system_settle_check_detail (gl_index_id, system_id, blame_system_id, branch, ccy, gl_code, check_date,"
                + " check_result, amount, cr_dr_ind, oth_amount, oth_cr_dr_ind) VALUES ";
        // Result '1' has a 100 debit and a 30 credit. Result '2' has an 80 debit whose other side
        // shows a 70 debit.
        sql(detail + "(1, 'RB', 'CL', '01', 'CNY', '3002', '2026-12-16', '1', 100, 'D', NULL, NULL),"
                + " (2, 'RB', 'CL', '01', 'CNY', '3002', '2026-12-16', '1', 30, 'C', NULL, NULL),"
                + " (3, 'RB', 'CL', '01', 'CNY', '3002', '2026-12-16', '2', 80, 'D', 70, 'D')");
        assertEquals(200, runStep("systemSettleCheckSumStep", "keyField", "branch").getStatusCodeValue());
        // For result '1', amount is the net 100 - 30 = 70, diff_amt adds the magnitudes 100 + 30 =
        // 130, and diff_num counts 2 details.
        assertEquals(1, count("gl_system_settle_check_sum", "check_result = '1' AND amount = 70 AND diff_amt = 130 AND diff_num = 2"));
        // For result '2', both difference columns hold 80 - 70 = 10.
        assertEquals(1, count("gl_system_settle_check_sum", "check_result = '2' AND system_settle_diff_balance = 10 AND real_diff_balance = 10"));
        runStep("systemSettleCheckSumStep", "keyField", "branch");
        // A rerun replaces the sums instead of adding to them.
        assertEquals(2, count("gl_system_settle_check_sum", "1 = 1"));
    }

    @ParameterizedTest(name = "{0}")
    @CsvSource({"backupGlSystemSettleCheckDetail, gl_system_settle_check_detail, gl_system_settle_detail_hist",
        "backupGlSystemSettleCheckSum, gl_system_settle_check_sum, gl_system_settle_sum_hist"})
    void settleCheckBackupsArchiveTheEarlierChecks(String step, String table, String hist) {
        // One row is checked before the run date and one on it.
        sql("INSERT INTO " + table + " (gl_index_id, branch, check_date) VALUES (1, '01', '2026-12-15'), (2, '01', '2026-12-16')");
        assertEquals(200, runStep(step, "keyField", "branch").getStatusCodeValue());
        // The earlier row is archived with the run date as backup_date and removed; the current
        // one stays.
        assertEquals(1, count(hist, "gl_index_id = 1 AND backup_date = '2026-12-16'"));
        assertEquals(1, count(table, "gl_index_id = 2"));
        assertEquals(1, count(table, "1 = 1"));
    }

    @Test
    void cleanGlSystemSettlePostStepDropsTheEarlierSettlePosts() {
        // Post 1, dated before the run date, is the one the step should drop, whatever its status.
        sql(SETTLE + "(1, 'RB', 'CL', 'S1', 'R1', '01', 'CNY', '3002', 'D', 100, '2026-12-15', 'Y'),"
                + " (2, 'RB', 'CL', 'S2', 'R2', '01', 'CNY', '3002', 'D', 100, '2026-12-16', 'N')");
        assertEquals(200, runStep("cleanGlSystemSettlePostStep", "keyField", "branch").getStatusCodeValue());
        assertEquals(1, count("gl_system_settle_post", "index_id = 2"));
        assertEquals(1, count("gl_system_settle_post", "1 = 1"));
    }

    @Test
    void glSettleBranchChangeStepMovesTheTargetBalancesAndMarksTheChange() {
        // Branch 02's settlement branch changes from 03 to 01 and is still pending (pet_flag 'N').
        // Branch 01 holds product balances of 50 on 1001 and 0 on 1002.
        sql("INSERT INTO gl_settle_branch_change (branch, settle_branch_source, settle_branch_target, pet_flag) VALUES ('02', '03', '01', 'N')",
                "INSERT INTO gl_settle_rule (settle_type, ccy, settle_gl_code) VALUES ('BRANCH', 'CNY', '3001')",
                "INSERT INTO gl_acct (internal_key, branch, ccy, gl_code, client_no) VALUES (1, '02', 'CNY', '3001', '03'), (2, '02', 'USD', '3001', '03')",
                "INSERT INTO gl_prod_bal (index_id, system_id, branch, ccy, gl_code, prod_type, actual_bal) VALUES (1, 'RB', '01', 'CNY', '1001', 'P1', 50),"
                        + " (2, 'RB', '01', 'CNY', '1002', 'P1', 0)");
        assertEquals(200, runStep("glSettleBranchChangeStep").getStatusCodeValue());
        // The 50 balance is moved with negated amounts. Branch 01 gets a debit of -50 on 1001
        // against client 02, and branch 02 a credit of -50 against client 03.
        assertEquals(1, count("gl_post", "branch = '01' AND client_no = '02' AND cr_dr_ind = 'D' AND amount = -50 AND gl_code = '1001'"));
        assertEquals(1, count("gl_post", "branch = '02' AND client_no = '03' AND cr_dr_ind = 'C' AND amount = -50"));
        // The change is marked done ('Y').
        assertEquals(1, count("gl_settle_branch_change", "pet_flag = 'Y'"));
        runStep("glSettleBranchChangeStep");
        // A rerun adds no posts. The total of two also shows that the zero balance on 1002 yields
        // none.
        assertEquals(2, count("gl_post", "1 = 1"));
    }

    @Test
    void glSettleBranchChangeDueStepCapitalisesTheIntraAccountsOfTheChangingBranches() {
        // The settle change on 02, from source 03, takes effect on the run date 2026-12-16. The
        // branch change closing 04 takes effect on 2026-12-17. Branch 05 has no change.
        sql("INSERT INTO gl_settle_branch_change (branch, settle_branch_source, settle_branch_target, effect_date, pet_flag)"
                        + " VALUES ('02', '03', '01', '2026-12-16', 'N')",
                "INSERT INTO gl_branch_change (amend_seq_no, branch_change_type, old_branch, effect_date, pet_flag)"
                        + " VALUES ('1', 'branch', '04', '2026-12-17', 'N')",
                "INSERT INTO gl_intra_acct (internal_key, branch, ccy, actual_bal, int_accrued) VALUES (1, '03', 'CNY', 100, 5),"
                        + " (2, '04', 'CNY', 100, 7), (3, '05', 'CNY', 100, 9)");
        assertEquals(200, runStep("glSettleBranchChangeDueStep").getStatusCodeValue());
        // The intra accounts of both changing branches capitalise their accrued interest, 100 + 5
        // = 105 and 100 + 7 = 107, and reset it to 0.
        assertEquals(1, count("gl_intra_acct", "internal_key = 1 AND actual_bal = 105 AND int_accrued = 0"));
        assertEquals(1, count("gl_intra_acct", "internal_key = 2 AND actual_bal = 107 AND int_accrued = 0"));
        // Branch 05's account keeps its accrual of 9.
        assertEquals(1, count("gl_intra_acct", "internal_key = 3 AND int_accrued = 9"));
    }
}

/*
 * Exercises the posting batch steps. These cover generating bs_gl_post lines from bs_gl_tran_hist
 * by product rules and grouping posts into gl_mult_group by branch, day or sign. They also cover
 * marking posts P, cross-checking totals, converting groups into another business unit's currency,
 * auto-reversing adjustments and loading systems' balance files. data() sets the run dates and
 * gl_system's company and reduce-difference codes, and clears every table any test touches. It
 * also seeds company C1, business unit BU1 in CNY, the LOAN rule 1301 against 2011 and two
 * accounting branches. Each test inserts its own rows through the TRAN, BS_POST and GL_POST
 * prefixes, runs one step and asserts on row counts.
 */
package com.dalnovex.accounting.job.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalnovex.accounting.job.BatchTestSupport;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Posting generation, grouping and status steps on run date 2026-12-16 (company C1, business unit BU1, branches 01
 * and 02, product LOAN posting 1301 against 2011).
 */
class PostingStepsTest extends BatchTestSupport {

    /**
     * VALUES tuples appended to this prefix must follow its fourteen columns in order.
     */
    private static final String TRAN = "INSERT INTO bs_gl_tran_hist (system_id, gl_seq_no, tran_date, index_id, post_flag, amount,"
            + " amt_type, accounting_status, reference, busi_prod, prod_type, branch, ccy, company) VALUES ";
    /**
     * Thirteen columns. A status of O is what the grouping and update steps pick up and turn into
     * P.
     */
    private static final String BS_POST = "INSERT INTO bs_gl_post (index_id, reference, branch, ccy, gl_code, cr_dr_ind, amount,"
            + " post_date, value_date, status, system_id, prod_type, acct_internal_key) VALUES ";
    /**
     * Same columns for gl_post; replace only renames the table, since bs_gl_post occurs once in
     * the prefix.
     */
    private static final String GL_POST = BS_POST.replace("bs_gl_post", "gl_post");

    @BeforeEach
    void data() {
        systemDates("2026-12-15", "2026-12-16", "2026-12-17");
        // reduce_diff_code 6901 reappears in the previous-day conversion test as the code of the
        // -10 line.
        sql("UPDATE gl_system SET company = 'C1', reduce_diff_code = '6901', reduce_diff_off_code = '6902'");
        for (String table : new String[]{"bs_gl_tran_hist", "bs_gl_post", "bs_gl_post_hist", "gl_post", "gl_mult_group", "gl_post_group",
                "gl_ungenpost_hist", "bs_gl_tax_pre_post", "gl_company", "gl_business_unit", "gl_business_unit_info", "gl_prod_accounting",
                "gl_settle_rule", "gl_fm_branch", "gl_subject", "gl_nogen_rule", "gl_tax_rate_define", "mul_gl_post_group", "gl_irl_ccy_rate",
                "gl_adjust_rpt_main", "gl_adjust_rpt_detail", "bs_file_check", "bs_file_check_detail", "bs_subject_balance_source",
                "bs_subject_balance_check", "gl_prod_acct_bal", "gl_prod_acct_bal_source", "gl_prod_acct_bal_error", "gl_prod_mapping",
                "gl_prod_code_mapping", "gl_ledger_post_bal_detail", "gl_prod_type", "gl_system_settle_post", "mul_bu_post",
                "gl_flat_plate_tran", "gl_flat_plate_param", "gl_amount_mapping", "gl_prod_code_post_mapping"}) {
            sql("DELETE FROM " + table);
        }
        // Company C1 owns business unit BU1 (base currency CNY). Product LOAN in any accounting
        // status maps to 1301 with settle code 2011, and branches 01 and 02 are accounting
        // branches.
        sql("INSERT INTO gl_company VALUES ('C1', 'BU1')",
                "INSERT INTO gl_business_unit (business_unit, company, business_class, base_ccy) VALUES ('BU1', 'C1', 'ABU', 'CNY')",
                "INSERT INTO gl_prod_accounting (prod_type, accounting_status, gl_code, settle_gl_code) VALUES ('LOAN', 'ALL', '1301', '2011')",
                "INSERT INTO gl_fm_branch (branch, accounting_branch_flag) VALUES ('01', 'Y'), ('02', 'Y')");
    }

    @Test
    void genPostStepPostsTheTransactionsAndRecordsTheOnesWithoutRules() {
        // R1 should post. R2 has a zero amount, and R3 is product DEP, for which no accounting
        // rule exists.
        sql(TRAN + "('RB', 'S1', '2026-12-16', 1, 'N', 100, 'PRI', 'ZHC', 'R1', 'LOAN', 'LOAN', '01', 'CNY', 'C1'),"
                + " ('RB', 'S2', '2026-12-16', 2, 'N', 0, 'PRI', 'ZHC', 'R2', 'LOAN', 'LOAN', '01', 'CNY', 'C1'),"
                + " ('RB', 'S3', '2026-12-16', 3, 'N', 50, 'PRI', 'ZHC', 'R3', 'DEP', 'DEP', '01', 'CNY', 'C1')");
        // The step reports SERVICE0009 because one transaction had no rule, but the counts below
        // show the other transactions were still processed.
        assertTrue(runStepError("genPostStep", "keyField", "index_id").startsWith("SERVICE0009"));
        // 100 on LOAN becomes a 1301 debit stamped with business unit BU1, plus a 2011 credit.
        assertEquals(1, count("bs_gl_post", "reference = 'R1' AND gl_code = '1301' AND cr_dr_ind = 'D' AND amount = 100 AND business_unit = 'BU1'"));
        assertEquals(1, count("bs_gl_post", "reference = 'R1' AND gl_code = '2011' AND cr_dr_ind = 'C'"));
        // Two of the three transactions are marked S, and S3 is recorded in gl_ungenpost_hist with
        // GENPOST0002.
        assertEquals(2, count("bs_gl_tran_hist", "post_flag = 'S'"));
        assertEquals(1, count("gl_ungenpost_hist", "seq_no = 'S3' AND error_desc LIKE 'GENPOST0002%'"));
    }

    @Test
    void genPostStepSettlesAcrossSystemsAndSkipsTheNogenRules() {
        // Subject 2011 belongs to system CL while the transaction comes from RB, so the credit is
        // settled across systems via the SYSTEM/CNY code 3002. The nogen rule busiProd = SKIP
        // suppresses posting for R2.
        sql("INSERT INTO gl_subject (subject_code, system_id) VALUES ('2011', 'CL')",
                "INSERT INTO gl_settle_rule VALUES ('SYSTEM', 'CNY', '3002')",
                "INSERT INTO gl_nogen_rule VALUES ('1', 'busiProd = SKIP')",
                "INSERT INTO gl_prod_accounting (prod_type, accounting_status, gl_code, settle_gl_code) VALUES ('SKIP', 'ALL', '1301', '2011')",
                TRAN + "('RB', 'S1', '2026-12-16', 1, 'N', 100, 'PRI', 'ZHC', 'R1', 'LOAN', 'LOAN', '01', 'CNY', 'C1'),"
                        + " ('RB', 'S2', '2026-12-16', 2, 'N', 100, 'PRI', 'ZHC', 'R2', 'SKIP', 'SKIP', '01', 'CNY', 'C1')");
        assertEquals(200, runStep("genPostStep", "keyField", "index_id").getStatusCodeValue());
        // 3002 is debited under CL and credited under RB for the same 100. Both legs are logged in
        // gl_system_settle_post with mistake_status N.
        assertEquals(1, count("bs_gl_post", "reference = 'R1' AND gl_code = '3002' AND system_id = 'CL' AND cr_dr_ind = 'D' AND amount = 100"));
        assertEquals(1, count("bs_gl_post", "reference = 'R1' AND gl_code = '3002' AND system_id = 'RB' AND cr_dr_ind = 'C' AND amount = 100"));
        assertEquals(2, count("gl_system_settle_post", "reference = 'R1' AND mistake_status = 'N'"));
        // The skipped transaction produces no posts yet is still marked S.
        assertEquals(0, count("bs_gl_post", "reference = 'R2'"));
        assertEquals(1, count("bs_gl_tran_hist", "gl_seq_no = 'S2' AND post_flag = 'S'"));
    }

    @Test
    void genSystemPostStepWaitsForTheSystemsFiles() {
        // RB's EOD_HIST check row starts with end_flag I, so the first run posts nothing. System
        // XX's R2 is never posted because the step runs for systemId RB.
        sql(TRAN + "('RB', 'S1', '2026-12-16', 1, 'N', 100, 'PRI', 'ZHC', 'R1', 'LOAN', 'LOAN', '01', 'CNY', 'C1'),"
                        + " ('XX', 'S2', '2026-12-16', 2, 'N', 100, 'PRI', 'ZHC', 'R2', 'LOAN', 'LOAN', '01', 'CNY', 'C1')",
                "INSERT INTO bs_file_check (seq_no, system_id, file_type, end_flag, tran_date) VALUES ('1', 'RB', 'EOD_HIST', 'I', '2026-12-16')");
        runStep("genSystemPostStep", "keyField", "index_id", "systemId", "RB");
        assertEquals(0, count("bs_gl_post", "1 = 1"));
        // With end_flag Y, the same step now posts R1's two legs.
        sql("UPDATE bs_file_check SET end_flag = 'Y'");
        runStep("genSystemPostStep", "keyField", "index_id", "systemId", "RB");
        assertEquals(2, count("bs_gl_post", "reference = 'R1'"));
        assertEquals(0, count("bs_gl_post", "reference = 'R2'"));
    }

    @Test
    void groupBsGlPostStepGroupsTheBranchsPostsAndMarksThem() {
        // Two branches: 01 has 1301 debits of 100 and 50 and a 2011 credit of 150, and 02 has a
        // 1301 debit of 70.
        sql(BS_POST + "(1, 'R1', '01', 'CNY', '1301', 'D', 100, '2026-12-16', '2026-12-16', 'O', 'RB', 'LOAN', NULL),"
                + " (2, 'R2', '01', 'CNY', '1301', 'D', 50, '2026-12-16', '2026-12-16', 'O', 'RB', 'LOAN', NULL),"
                + " (3, 'R2', '01', 'CNY', '2011', 'C', 150, '2026-12-16', '2026-12-16', 'O', 'RB', 'LOAN', NULL),"
                + " (4, 'R3', '02', 'CNY', '1301', 'D', 70, '2026-12-16', '2026-12-16', 'O', 'RB', 'LOAN', NULL)");
        // sharedKey branch groups per branch. Amounts are signed, debit positive and credit
        // negative: 100 + 50 debit gives 150 with two debits, and a 150 credit gives -150.
        runStep("groupBsGlPostStep", "keyField", "index_id", "sharedKey", "branch");
        assertEquals(1, count("gl_mult_group", "branch = '01' AND gl_code = '1301' AND amount = 150 AND dr_tran_count = 2"));
        assertEquals(1, count("gl_mult_group", "branch = '01' AND gl_code = '2011' AND amount = -150 AND cr_tran_amt = 150"));
        assertEquals(1, count("gl_mult_group", "branch = '02' AND amount = 70"));
        // All four posts, across both branches, end in status P.
        assertEquals(4, count("bs_gl_post", "status = 'P'"));
    }

    @Test
    void groupGlPostStepGroupsTheDaysPostsAndMarksThem() {
        // R3 is dated 12-15 and stays out, so 1301 nets a 100 debit minus a 30 credit to 70. The
        // two 2011 debits differ in client_no and seq_no (A1 with 23, A12 with 3), whose plain
        // concatenations are both A123.
        sql(GL_POST + "(1, 'R1', '01', 'CNY', '1301', 'D', 100, '2026-12-16', '2026-12-16', 'O', 'RB', 'LOAN', NULL),"
                + " (2, 'R2', '01', 'CNY', '1301', 'C', 30, '2026-12-16', '2026-12-16', 'O', 'RB', 'LOAN', NULL),"
                + " (3, 'R3', '01', 'CNY', '1301', 'D', 10, '2026-12-15', '2026-12-15', 'O', 'RB', 'LOAN', NULL),"
                + " (4, 'R4', '01', 'CNY', '2011', 'D', 100, '2026-12-16', '2026-12-16', 'O', 'RB', 'LOAN', NULL),"
                + " (5, 'R5', '01', 'CNY', '2011', 'D', 100, '2026-12-16', '2026-12-16', 'O', 'RB', 'LOAN', NULL)",
                "UPDATE gl_post SET client_no = 'A1', seq_no = '23' WHERE index_id = 4",
                "UPDATE gl_post SET client_no = 'A12', seq_no = '3' WHERE index_id = 5");
        runStep("groupGlPostStep", "keyField", "index_id");
        assertEquals(1, count("gl_mult_group", "gl_code = '1301' AND amount = 70 AND dr_tran_amt = 100 AND cr_tran_amt = 30"));
        // Those two 2011 rows still form two groups, so client_no and seq_no remain separate parts
        // of the grouping key.
        assertEquals(2, count("gl_mult_group", "gl_code = '2011' AND amount = 100"));
        // Four posts of the run date become P; the 12-15 post stays O.
        assertEquals(4, count("gl_post", "status = 'P'"));
    }

    @Test
    void groupInpGlPostStepSumsTheSignedPostsOfTheDay() {
        // cr_dr_ind is NULL, so direction comes from the sign: 100 counts as a debit and -30 as a
        // credit of 30.
        sql(GL_POST + "(1, 'R1', '01', 'CNY', '1301', NULL, 100, '2026-12-16', '2026-12-16', 'O', 'RB', 'LOAN', NULL),"
                + " (2, 'R2', '01', 'CNY', '1301', NULL, -30, '2026-12-16', '2026-12-16', 'O', 'RB', 'LOAN', NULL)");
        runStep("groupInpGlPostStep");
        // The group nets 70 and stays in status O, while its source posts become P.
        assertEquals(1, count("gl_mult_group", "amount = 70 AND dr_tran_count = 1 AND cr_tran_amt = 30 AND status = 'O'"));
        assertEquals(2, count("gl_post", "status = 'P'"));
    }

    @Test
    void groupInpBatchGlPostStepSumsTheSignedBatchPostsOfTheDay() {
        // The same signed rule applied to bs_gl_post: a -40 credit and a 100 debit net to 60.
        sql(BS_POST + "(1, 'R1', '01', 'CNY', '1301', NULL, -40, '2026-12-16', '2026-12-16', 'O', 'RB', 'LOAN', NULL),"
                + " (2, 'R2', '01', 'CNY', '1301', NULL, 100, '2026-12-16', '2026-12-16', 'O', 'RB', 'LOAN', NULL)");
        runStep("groupInpBatchGlPostStep");
        assertEquals(1, count("gl_mult_group", "amount = 60 AND dr_tran_amt = 100 AND cr_tran_count = 1"));
        assertEquals(2, count("bs_gl_post", "status = 'P'"));
    }

    @Test
    void groupOldBsGlPostStepGroupsThePreviousDaysPostsAndTheirLedgerDetail() {
        sql("INSERT INTO gl_subject (subject_code, gl_type) VALUES ('1301', 'I')",
                "INSERT INTO gl_prod_type VALUES ('LOAN', 'Y')",
                BS_POST + "(1, 'R1', '01', 'CNY', '1301', 'D', 100, '2026-12-15', '2026-12-15', 'O', 'RB', 'LOAN', 9),"
                        + " (2, 'R2', '01', 'CNY', '1301', 'D', 100, '2026-12-16', '2026-12-16', 'O', 'RB', 'LOAN', 9)");
        runStep("groupOldBsGlPostStep");
        assertEquals(1, count("gl_mult_group", "amount = 100 AND tran_date = '2026-12-15'"));
        assertEquals(1, count("bs_gl_post", "status = 'P'"));
        assertEquals(1, count("gl_ledger_post_bal_detail", "acct_internal_key = 9 AND amount = 100 AND accounting_branch = '01'"));
    }

    @Test
    void groupOldGlPostStepGroupsThePreviousDaysPosts() {
        // A 25 credit groups as -25.
        sql(GL_POST + "(1, 'R1', '01', 'CNY', '1301', 'C', 25, '2026-12-15', '2026-12-15', 'O', 'RB', 'LOAN', NULL)");
        runStep("groupOldGlPostStep");
        assertEquals(1, count("gl_mult_group", "amount = -25 AND cr_tran_count = 1"));
        assertEquals(1, count("gl_post", "status = 'P'"));
    }

    @Test
    void updBatchGlPostStatusStepMarksThePendingBatchPosts() {
        sql(BS_POST + "(1, 'R1', '01', 'CNY', '1301', 'D', 1, '2026-12-16', '2026-12-16', 'O', 'RB', 'LOAN', NULL)");
        // The O post becomes P and gets a tran_timestamp.
        runStep("updBatchGlPostStatusStep", "keyField", "index_id");
        assertEquals(1, count("bs_gl_post", "status = 'P' AND tran_timestamp IS NOT NULL"));
    }

    @Test
    void updGlPostStatusStepMarksThePendingPosts() {
        sql(GL_POST + "(1, 'R1', '01', 'CNY', '1301', 'D', 1, '2026-12-16', '2026-12-16', 'O', 'RB', 'LOAN', NULL)");
        runStep("updGlPostStatusStep", "keyField", "index_id");
        assertEquals(1, count("gl_post", "status = 'P' AND tran_timestamp IS NOT NULL"));
    }

    @Test
    void updateBatchGlPostOfStatusStepRecordsTheLedgerDetailOfBalanceProducts() {
        // Only the post whose product is marked Y in gl_prod_type gets a ledger detail. LOAN's 80
        // credit gives -80 for key 7 and DEP gives none for key 8, yet both posts become P.
        sql("INSERT INTO gl_prod_type VALUES ('LOAN', 'Y'), ('DEP', 'N')",
                BS_POST + "(1, 'R1', '01', 'CNY', '1301', 'C', 80, '2026-12-16', '2026-12-16', 'O', 'RB', 'LOAN', 7),"
                        + " (2, 'R2', '01', 'CNY', '1301', 'D', 20, '2026-12-16', '2026-12-16', 'O', 'RB', 'DEP', 8)");
        runStep("updateBatchGlPostOfStatusStep");
        assertEquals(1, count("gl_ledger_post_bal_detail", "acct_internal_key = 7 AND amount = -80 AND status = 'O'"));
        assertEquals(0, count("gl_ledger_post_bal_detail", "acct_internal_key = 8"));
        assertEquals(2, count("bs_gl_post", "status = 'P'"));
    }

    @Test
    void checkPostAndGroupStepComparesTheBranchTotalsOnceFlagged() {
        // The check runs while gl_system.is_check is Y and resets it to N on success. Here the 100
        // post matches the 100 group.
        sql("UPDATE gl_system SET is_check = 'Y'",
                BS_POST + "(1, 'R1', '01', 'CNY', '1301', 'D', 100, '2026-12-16', '2026-12-16', 'P', 'RB', 'LOAN', NULL)",
                "INSERT INTO gl_post_group (index_id, branch, ccy, gl_code, tran_date, amount) VALUES (1, '01', 'CNY', '1301', '2026-12-16', 100)");
        assertEquals(200, runStep("checkPostAndGroupStep", "keyField", "branch").getStatusCodeValue());
        assertEquals(1, count("gl_system", "is_check = 'N'"));
        // is_check is set back to Y before the mismatched rerun; a group of 90 against a post of
        // 100 then fails with GL0000.
        sql("UPDATE gl_system SET is_check = 'Y'", "UPDATE gl_post_group SET amount = 90");
        assertTrue(runStepError("checkPostAndGroupStep", "keyField", "branch").startsWith("GL0000"));
    }

    @Test
    void checkOldPostAndGroupStepAddsTheHistoryPostsOfThePreviousDay() {
        // The previous day's history post of 60 matches the group of 60. After the history is
        // deleted, the totals differ and the step fails.
        sql("INSERT INTO bs_gl_post_hist (index_id, branch, ccy, gl_code, cr_dr_ind, amount, post_date) VALUES (1, '01', 'CNY', '1301', 'D', 60, '2026-12-15')",
                "INSERT INTO gl_post_group (index_id, branch, ccy, gl_code, tran_date, amount) VALUES (1, '01', 'CNY', '1301', '2026-12-15', 60)");
        assertEquals(200, runStep("checkOldPostAndGroupStep", "keyField", "branch").getStatusCodeValue());
        sql("DELETE FROM bs_gl_post_hist");
        assertTrue(runStepError("checkOldPostAndGroupStep", "keyField", "branch").startsWith("GL0000"));
    }

    @Test
    void genMulPostStepConvertsTheDaysGroupsIntoTheBusinessUnitsCurrency() {
        // BU2 (convert_type 01) and BU3 (02) both take CNY into USD with a rate row of 7.2. Only
        // BU2 gets rows. 720 / 7.2 = 100, and -720.01 / 7.2 ≈ -100.0014, which is expected as
        // -100, so results are kept to two decimals. The 12-15 group of 72 is left out.
        sql("INSERT INTO gl_business_unit (business_unit, company, business_class, base_ccy, convert_type) VALUES ('BU2', 'C1', 'CBU', 'USD', '01'),"
                        + " ('BU3', 'C1', 'CBU', 'USD', '02')",
                "INSERT INTO gl_business_unit_info VALUES ('BU2', 'CNY'), ('BU3', 'CNY')",
                "INSERT INTO gl_irl_ccy_rate VALUES ('01', 'USD', 'M', '2026-12-01', 7.2)",
                "INSERT INTO gl_post_group (index_id, branch, ccy, gl_code, tran_date, amount) VALUES (1, '01', 'CNY', '1301', '2026-12-16', 720),"
                        + " (2, '01', 'CNY', '2011', '2026-12-16', -720.01), (3, '01', 'CNY', '1301', '2026-12-15', 72)");
        runStep("genMulPostStep");
        assertEquals(1, count("mul_gl_post_group", "business_unit = 'BU2' AND gl_code = '1301' AND ccy = 'USD' AND amount = 100"));
        assertEquals(1, count("mul_gl_post_group", "gl_code = '2011' AND amount = -100 AND cr_tran_amt = 100"));
        assertEquals(0, count("mul_gl_post_group", "business_unit = 'BU3'"));
    }

    @Test
    void genOldMulPostStepConvertsThePreviousDaysGroups() {
        sql("INSERT INTO gl_business_unit (business_unit, company, business_class, base_ccy) VALUES ('BU2', 'C1', 'CBU', 'USD')",
                "INSERT INTO gl_business_unit_info VALUES ('BU2', 'CNY')",
                "INSERT INTO gl_irl_ccy_rate VALUES ('01', 'USD', 'M', '2026-12-01', 7.2)",
                "INSERT INTO gl_post_group (index_id, branch, ccy, gl_code, tran_date, amount) VALUES (1, '01', 'CNY', '1301', '2026-12-15', 72)");
        // 72 / 7.2 = 10 on 1301 for 2026-12-15, and a -10 line on reduce_diff_code 6901 is written
        // alongside it.
        runStep("genOldMulPostStep");
        assertEquals(1, count("mul_gl_post_group", "gl_code = '1301' AND amount = 10 AND tran_date = '2026-12-15'"));
        assertEquals(1, count("mul_gl_post_group", "gl_code = '6901' AND amount = -10"));
    }

    @Test
    void autoReversalStepPostsTomorrowsLinesAndMarksTheAdjustment() {
        // Detail lines dated the next date, 2026-12-17, are posted with their own direction and
        // amount. Both details become P and the main record becomes R.
        sql("INSERT INTO gl_adjust_rpt_main (reference, adjust_status) VALUES ('A1', 'O')",
                "INSERT INTO gl_adjust_rpt_detail (index_id, reference, branch, ccy, gl_code, dr_cr_flag, tran_amt, post_date, status)"
                        + " VALUES (1, 'A1', '01', 'CNY', '1301', 'C', 50, '2026-12-17', 'O'), (2, 'A1', '01', 'CNY', '2011', 'D', 50, '2026-12-17', 'O')");
        runStep("autoReversalStep");
        assertEquals(1, count("bs_gl_post", "reference = 'A1' AND gl_code = '1301' AND cr_dr_ind = 'C' AND amount = 50 AND post_date = '2026-12-17'"));
        assertEquals(2, count("gl_adjust_rpt_detail", "status = 'P'"));
        assertEquals(1, count("gl_adjust_rpt_main", "adjust_status = 'R'"));
    }

    @Test
    void detailSettlePostStepRuns() {
        // Only checks that the step completes with status 200 on emptied tables.
        assertEquals(200, runStep("detailSettlePostStep").getStatusCodeValue());
    }

    /**
     * Writes a file into RB's remote folder, with lines joined by newline and no trailing newline.
     */
    private void remoteFile(String name, String... lines) throws Exception {
        Path dir = Paths.get("target/gl-remote/RB");
        Files.createDirectories(dir);
        Files.write(dir.resolve(name), String.join("\n", lines).getBytes("UTF-8"));
    }

    /**
     * Registers one RB check row on the run date with end_flag I, ok_flag Y and batch 0. The name
     * holds *DATE*, which the step resolves, as the file_name check for GLBAL_20261216 shows.
     */
    private void fileCheck(String fileType, String fileName) {
        sql("INSERT INTO bs_file_check (seq_no, system_id, file_type, file_name, local_file_name, batch_no, end_flag, ok_flag, tran_date)"
                + " VALUES ('1', 'RB', '" + fileType + "', '" + fileName + "', 'target/gl-local/', '0', 'I', 'Y', '2026-12-16')");
    }

    @Test
    void genGlPostAcctBalStepLoadsTheSystemsBalanceFiles() throws Exception {
        // Two balance lines in the file with suffix _1. Afterwards both sit in
        // bs_subject_balance_source, a detail row counts 2, and the check row moves to batch 1
        // with end_flag Y.
        remoteFile("GLBAL_20261216_1.txt", "RB|01|CNY|1301||C1|99|1|1000.00|20261216", "RB|01|CNY|2011||C1|99|1|-1000.00|20261216");
        fileCheck("EOD_GL_POST_ACCT_BAL", "GLBAL_*DATE*");
        runStep("genGlPostAcctBalStep", "systemId", "RB");
        assertEquals(2, count("bs_subject_balance_source", "system_id = 'RB' AND tran_date = '2026-12-16'"));
        assertEquals(1, count("bs_file_check_detail", "status = 'I' AND num = 2 AND batch_no = '1'"));
        assertEquals(1, count("bs_file_check", "end_flag = 'Y' AND batch_no = '1' AND file_name = 'GLBAL_20261216'"));
    }

    @Test
    void genGlPostAcctBalStepKeepsTheFailureOfAnEarlierFile() throws Exception {
        // File _1 holds the unparsable amount bad and file _2 is valid. end_flag still ends as E,
        // so a later good file does not clear the earlier failure.
        remoteFile("GLBALX_20261216_1.txt", "RB|01|CNY|1301||C1|99|1|bad|20261216");
        remoteFile("GLBALX_20261216_2.txt", "RB|01|CNY|1301||C1|99|1|1000.00|20261216");
        fileCheck("EOD_GL_POST_ACCT_BAL", "GLBALX_*DATE*");
        runStep("genGlPostAcctBalStep", "systemId", "RB");
        assertEquals(1, count("bs_file_check", "end_flag = 'E' AND file_name = 'GLBALX_20261216'"));
    }

    @Test
    void genGlProdAcctBalStepAddsTheBalancesAndRecordsTheUnmatched() throws Exception {
        sql("INSERT INTO gl_amount_mapping VALUES ('PRI', 'PRI')",
                "INSERT INTO gl_prod_mapping (busi_prod, tran_category, prod_type, total_check_type) VALUES ('LOAN', 'ALL', 'LOAN', 'T1')",
                "INSERT INTO gl_prod_code_mapping VALUES ('PRI', 'T1', 'ALL', NULL, 'glCode')",
                "INSERT INTO gl_prod_code_post_mapping VALUES ('LOAN', '1301', NULL)");
        // The line without a code and the line naming 1301 both land on 1301, adding 300 + 200 =
        // 500. NOPE has no gl_prod_mapping row, so it is kept in the source table but also
        // recorded as an error with SERVICE0007, and the check row ends in E.
        remoteFile("PRODBAL_20261216.txt", "RB|01|CNY||LOAN|99|PRI|ZHC|C1||300.00|20261216",
                "RB|01|CNY||LOAN|99|PRI|ZHC|C1|1301|200.00|20261216", "RB|01|CNY||NOPE|99|PRI|ZHC|C1||50.00|20261216");
        fileCheck("EOD_PROD_ACCT_BAL", "PRODBAL_*DATE*");
        runStep("genGlProdAcctBalStep", "systemId", "RB");
        assertEquals(1, count("gl_prod_acct_bal", "gl_code = '1301' AND balance = 500 AND prod_type = 'LOAN'"));
        assertEquals(3, count("gl_prod_acct_bal_source", "send_system = 'RB'"));
        assertEquals(1, count("gl_prod_acct_bal_error", "busi_prod = 'NOPE' AND error_desc LIKE 'SERVICE0007%'"));
        assertEquals(1, count("bs_file_check", "end_flag = 'E'"));
    }

    @Test
    void groupBatchGlPostForCheckStepCarriesTheSystemsBalancesForward() {
        // RB's balance check row is ok but not ended. 1301 has a last ledger balance of 1000 and
        // 2011 has none.
        sql("INSERT INTO gl_subject (subject_code, system_id) VALUES ('1301', 'RB'), ('2011', 'RB')",
                "INSERT INTO bs_file_check (seq_no, system_id, file_type, end_flag, ok_flag, tran_date) VALUES ('1', 'RB', 'EOD_GL_POST_ACCT_BAL', 'I', 'Y', '2026-12-16')",
                GL_POST + "(1, 'R1', '01', 'CNY', '1301', 'D', 100, '2026-12-16', '2026-12-16', 'P', 'RB', 'LOAN', NULL),"
                        + " (2, 'R1', '01', 'CNY', '2011', 'C', 100, '2026-12-16', '2026-12-16', 'P', 'RB', 'LOAN', NULL)",
                "INSERT INTO bs_subject_balance_check (system_id, branch, ccy, gl_code, record_date, ac_last_ledger_bal) VALUES ('RB', '01', 'CNY', '1301', '2026-12-16', 1000)");
        runStep("groupBatchGlPostForCheckStep");
        // 1000 plus the day's 100 debit gives 1100, with equal_flag N.
        assertEquals(1, count("bs_subject_balance_check", "gl_code = '1301' AND tran_amt = 100 AND ac_ledger_bal = 1100 AND equal_flag = 'N'"));
        // With no prior row, 2011 starts from 0, and the 100 credit gives -100.
        assertEquals(1, count("bs_subject_balance_check", "gl_code = '2011' AND ac_ledger_bal = -100 AND ac_last_ledger_bal = 0"));
    }
}

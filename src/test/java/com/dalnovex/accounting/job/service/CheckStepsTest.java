/*
 * Tests the general-ledger check batch steps by seeding tables with SQL, running each step by name
 * and counting the rows it leaves behind. Every test starts from the same fixture: cleared tables,
 * a two-level branch tree and five subjects. Each test then seeds its own rule rows and posts
 * before calling runStep, and asserts on the check, detail or error tables afterwards. Some steps
 * run twice to compare a per-day variant with its batch variant. Steps that read a JSON request
 * are also run with a non-JSON value, and the error code they return is checked.
 */
package com.dalnovex.accounting.job.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalnovex.accounting.job.BatchTestSupport;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * Account, relation, suspense, total and error-post check steps on run date 2026-12-16 (last 2026-12-15). Branch 00
 * (hierarchy 0, client IC00) is the parent of branch 01 (hierarchy 1, client IC01); subject 2001 is stopped (status D).
 */
class CheckStepsTest extends BatchTestSupport {

    /**
     * Column list shared by every check-rule insert; the last value, switch_yn, is 'Y' for each
     * rule the tests expect to fire.
     */
    private static final String RULE = "INSERT INTO gl_check_acct_rule (check_no, hierarchy, check_kind, gl_code, check_scope, switch_yn) VALUES ";
    /**
     * Starts with a space and has no table name, so one column list can follow gl_post,
     * bs_gl_post, bs_gl_post_hist or their history tables.
     */
    private static final String POST = " (index_id, system_id, reference, gl_seq_no, branch, ccy, gl_code, cr_dr_ind, amount, post_date) VALUES ";
    /**
     * Accounts carry the signed actual_bal used by the relation, overdraft and balance checks;
     * client_no ties an account to a branch's internal client.
     */
    private static final String ACCT = "INSERT INTO gl_acct (gl_acct_no, branch, ccy, gl_code, client_no, is_overdraft, actual_bal) VALUES ";

    @BeforeEach
    void data() {
        // Arguments are the last, current and next system dates, so 2026-12-16 is the date the
        // steps stamp on tran_date and run_date.
        systemDates("2026-12-15", "2026-12-16", "2026-12-17");
        sql("UPDATE gl_system SET company = 'C1'");
        // Every table a step reads or writes is emptied first, so counts such as "1 = 1" only see
        // rows from the current test.
        for (String table : new String[]{"gl_fm_branch", "gl_subject", "gl_check_acct_rule", "gl_check_acct", "gl_check_post_detail",
                "gl_check_related_detail", "gl_post", "gl_post_hist", "bs_gl_post", "bs_gl_post_hist", "gl_acct", "gl_acct_hist",
                "gl_post_attach", "gl_error_post_info", "gl_total_check_prod", "gl_total_check", "gl_prod_bal", "gl_prod_acct_bal",
                "gl_prod_code_mapping", "gl_prod_mapping", "gl_prod_accounting", "gl_company"}) {
            sql("DELETE FROM " + table);
        }
        // Subject 2001 is the only one with status D, and 6001 and 6401 are the income (I) and
        // expense (E) subjects used by the income check.
        sql("INSERT INTO gl_fm_branch (branch, accounting_branch_flag, internal_client, parent_branch, hierarchy) VALUES"
                        + " ('00', 'Y', 'IC00', NULL, '0'), ('01', 'Y', 'IC01', '00', '1')",
                "INSERT INTO gl_subject (subject_code, bspl_type, balance_way, subject_status) VALUES ('1001', 'B', 'D', 'A'),"
                        + " ('1011', 'B', 'D', 'A'), ('2001', 'B', 'C', 'D'), ('6001', 'I', 'C', 'A'), ('6401', 'E', 'D', 'A')");
    }

    @Test
    void acctStopCheckStepsRecordThePostsOnStoppedSubjects() {
        // The first run happens before any posts exist; the step still has to return 200 with
        // nothing to check.
        sql(RULE + "('ASCHECK', '1', 'K1', NULL, NULL, 'Y')");
        assertEquals(200, runStep("acctStopCheckStep").getStatusCodeValue());
        // Of the two gl_post rows only R1 is on stopped subject 2001; R2 is on active 1001 and
        // serves as the negative case.
        sql("INSERT INTO gl_post" + POST + "(1, 'RB', 'R1', 'S1', '01', 'CNY', '2001', 'D', 100, '2026-12-16'),"
                        + " (2, 'RB', 'R2', 'S2', '01', 'CNY', '1001', 'D', 100, '2026-12-16')",
                "INSERT INTO bs_gl_post" + POST + "(3, 'RB', 'R3', 'S3', '01', 'CNY', '2001', 'C', 40, '2026-12-16')");
        // Only the gl_post row is expected here: one detail row with dr_amount 100 and cr_amount
        // 0, plus one gl_check_acct row for branch 01.
        assertEquals(200, runStep("acctStopCheckStep").getStatusCodeValue());
        assertEquals(1, count("gl_check_post_detail", "check_no = 'ASCHECK' AND dr_amount = 100 AND cr_amount = 0"));
        assertEquals(1, count("gl_check_acct", "branch = '01' AND check_kind = 'K1' AND tran_date = '2026-12-16'"));
        // The batch variant also reads bs_gl_post, so the 40 credit on 2001 shows up and the
        // ASCHECK total becomes three.
        assertEquals(200, runStep("acctStopCheckBatchStep").getStatusCodeValue());
        assertEquals(3, count("gl_check_post_detail", "check_no = 'ASCHECK'"));
        assertEquals(1, count("gl_check_post_detail", "cr_amount = 40"));
    }

    @Test
    void suspenseCheckStepsRecordThePostsOnSuspenseSubjects() {
        // The rule's gl_code holds a comma-separated list, 1001 and 1011. R3 on 2001 is outside
        // it, and R4 on 1011 sits in bs_gl_post under branch 00.
        sql(RULE + "('SUCHECK', '1', 'K2', '1001,1011', NULL, 'Y')",
                "INSERT INTO gl_post" + POST + "(1, 'RB', 'R1', 'S1', '01', 'CNY', '1001', 'D', 100, '2026-12-16'),"
                        + " (2, 'RB', 'R2', 'S2', '01', 'CNY', '1001', 'C', 30, '2026-12-16'),"
                        + " (3, 'RB', 'R3', 'S3', '01', 'CNY', '2001', 'D', 5, '2026-12-16')",
                "INSERT INTO bs_gl_post" + POST + "(4, 'RB', 'R4', 'S4', '00', 'CNY', '1011', 'D', 7, '2026-12-16')");
        assertEquals(200, runStep("suspenseCheckStep").getStatusCodeValue());
        // The per-day step reads only gl_post: R1 and R2 each give a row for branch 01, and R3 is
        // left out.
        assertEquals(2, count("gl_check_post_detail", "branch = '01'"));
        assertEquals(1, count("gl_check_acct", "branch = '01' AND check_no = 'SUCHECK'"));
        // Both result tables are cleared so that the batch step's counts below are not mixed with
        // the rows just written.
        sql("DELETE FROM gl_check_post_detail", "DELETE FROM gl_check_acct");
        assertEquals(200, runStep("suspenseCheckBatchStep").getStatusCodeValue());
        // The batch step nets the branch-01 posts on 1001 into one row: debit 100 minus credit 30
        // gives dr_amount 70.
        assertEquals(1, count("gl_check_post_detail", "branch = '01' AND check_no = 'SUCHECK' AND dr_amount = 70"));
        assertEquals(1, count("gl_check_post_detail", "branch = '00' AND dr_amount = 7"));
        assertEquals(2, count("gl_check_acct", "check_kind = 'K2'"));
    }

    @Test
    void incomeCheckStepRecordsTheIncomeAndExpensePostsAgainstTheirBalanceSide() {
        // 6001 has credit balance_way and 6401 has debit, so only the 10 debit on 6001 and the 5
        // credit on 6401 run against their subject's side.
        sql(RULE + "('INCHECK', '1', 'K3', NULL, NULL, 'Y')",
                "INSERT INTO gl_post" + POST + "(1, 'RB', 'R1', 'S1', '01', 'CNY', '6001', 'D', 10, '2026-12-16'),"
                        + " (2, 'RB', 'R2', 'S2', '01', 'CNY', '6001', 'C', 50, '2026-12-16'),"
                        + " (3, 'RB', 'R3', 'S3', '01', 'CNY', '6401', 'C', 5, '2026-12-16')");
        assertEquals(200, runStep("incomeCheckStep").getStatusCodeValue());
        assertEquals(1, count("gl_check_post_detail", "check_no = 'INCHECK' AND gl_code = '6001' AND dr_amount = 10 AND reference = 'R1'"));
        assertEquals(1, count("gl_check_post_detail", "gl_code = '6401' AND cr_amount = 5"));
        // The 50 credit on 6001 sits on its normal side, so exactly two detail rows are expected
        // in all.
        assertEquals(2, count("gl_check_post_detail", "1 = 1"));
        assertEquals(1, count("gl_check_acct", "branch = '01' AND check_no = 'INCHECK'"));
    }

    @Test
    void relationCheckStepRecordsTheInterBranchAccountsThatDiffer() {
        // Both rules pair subject 1011 in the parent branch with 2001 in the child. RECHECK2
        // differs only in switch_yn 'N', and only RECHECK1 is asserted.
        sql(RULE + "('RECHECK1', '0', 'K4', '1011', '2001', 'Y'), ('RECHECK2', '0', 'K4', '1011', '2001', 'N')",
                ACCT + "('A1', '00', 'CNY', '1011', 'IC01', NULL, 100), ('A2', '01', 'CNY', '2001', 'IC00', NULL, -90)");
        assertEquals(200, runStep("relationCheckStep").getStatusCodeValue());
        // The detail row is keyed on the child account A2, with A1 as the attached account and
        // both balances copied.
        assertEquals(1, count("gl_check_related_detail", "check_no = 'RECHECK1' AND gl_acct_no = 'A2' AND attached_acct_no = 'A1'"
                + " AND actual_bal = -90 AND attached_actual_bal = 100 AND branch = '01' AND parent_branch = '00'"));
        assertEquals(1, count("gl_check_acct", "branch = '00' AND check_no = 'RECHECK1' AND tran_date = '2026-12-16'"));
    }

    @Test
    void acctOverdraftCheckStepRecordsTheAccountsOnTheWrongSide() {
        // A NULL hierarchy is used for this rule, and the step runs with keyField branch.
        sql(RULE + "('ODCHECK', NULL, 'K5', NULL, NULL, 'Y')",
                ACCT + "('A1', '01', 'CNY', '1001', NULL, NULL, -5), ('A2', '01', 'CNY', '1001', NULL, 'Y', -5),"
                        + " ('A3', '01', 'CNY', '2001', NULL, NULL, -8), ('A4', '00', 'CNY', '2001', NULL, NULL, 3)");
        assertEquals(200, runStep("acctOverdraftCheckStep", "keyField", "branch").getStatusCodeValue());
        // Two of the four accounts are expected to be recorded, and only A1 is pinned down by its
        // values below.
        assertEquals(2, count("gl_check_related_detail", "check_no = 'ODCHECK' AND tran_date = '2026-12-16'"));
        assertEquals(1, count("gl_check_related_detail", "gl_acct_no = 'A1' AND balance_way = 'D' AND actual_bal = -5"));
        assertEquals(2, count("gl_check_acct", "check_kind = 'K5'"));
    }

    @Test
    void createOldAcctCheckStepRecreatesTheChecksOfPastDaysFromHistory() {
        // Two rules are seeded because this one step rebuilds both the stopped-subject check and
        // the overdraft check.
        sql(RULE + "('ASCHECK', '1', 'K1', NULL, NULL, 'Y'), ('ODCHECK', NULL, 'K5', NULL, NULL, 'Y')",
                "INSERT INTO gl_check_post_detail (seq_no, check_no, tran_date) VALUES ('OLD', 'ASCHECK', '2026-12-15')",
                "INSERT INTO bs_gl_post_hist" + POST + "(1, 'RB', 'R1', 'S1', '01', 'CNY', '2001', 'D', 100, '2026-12-15')",
                "INSERT INTO gl_acct_hist (internal_key, gl_acct_no, branch, ccy, gl_code, actual_bal, backup_date) VALUES"
                        + " (1, 'A1', '01', 'CNY', '1001', -5, '2026-12-16')");
        // The dates are given as yyyyMMdd strings inside a body object and cover the two days
        // before the current run date.
        String request = "{\"body\": {\"startDate\": \"20261215\", \"endDate\": \"20261216\"}}";
        assertEquals(200, runStep("createOldAcctCheckStep", "online.batch.attrparam", request, "batchNo", "B1").getStatusCodeValue());
        assertEquals(1, count("gl_check_post_detail", "check_no = 'ASCHECK' AND reference = 'R1' AND tran_date = '2026-12-15'"));
        assertEquals(0, count("gl_check_post_detail", "seq_no = 'OLD'"));
        assertEquals(1, count("gl_check_related_detail", "check_no = 'ODCHECK' AND gl_acct_no = 'A1' AND tran_date = '2026-12-16'"));
        // A value that is not JSON makes the step fail with SERVICE0002 rather than return 200.
        assertTrue(runStepError("createOldAcctCheckStep", "online.batch.attrparam", "no json").contains("SERVICE0002"));
    }

    @Test
    void glStandardEntryCheckStepRecordsThePostsOfUnbalancedReferences() {
        // No rule row is inserted, yet the check_no asserted below is SECHECK. R1 balances at 100
        // debit and 100 credit.
        sql("INSERT INTO bs_gl_post" + POST + "(1, 'RB', 'R1', 'S1', '01', 'CNY', '1001', 'D', 100, '2026-12-16'),"
                        + " (2, 'RB', 'R1', 'S1', '01', 'CNY', '2001', 'C', 100, '2026-12-16'),"
                        + " (3, 'RB', 'R2', 'S2', '01', 'CNY', '1001', 'D', 50, '2026-12-16')",
                "INSERT INTO bs_gl_post_hist" + POST + "(4, 'RB', 'R2', 'S2', '01', 'CNY', '9999', 'C', 40, '2026-12-16')");
        String request = "{\"body\": {\"postDate\": \"20261216\", \"systemId\": \"RB\"}}";
        assertEquals(200, runStep("glStandardEntryCheckStep", "online.batch.attrparam", request).getStatusCodeValue());
        // Both legs of R2 are recorded, one from each table, and balanced R1 yields none.
        assertEquals(2, count("gl_check_post_detail", "check_no = 'SECHECK' AND reference = 'R2' AND system_id = 'RB'"));
        assertEquals(0, count("gl_check_post_detail", "reference = 'R1'"));
        // A non-JSON request fails here with SERVICE0013, a different code from the one the
        // rebuild step uses.
        assertTrue(runStepError("glStandardEntryCheckStep", "online.batch.attrparam", "no json").contains("SERVICE0013"));
    }

    @Test
    void accountCheckStepRecordsTheBranchCurrenciesThatDoNotBalance() {
        sql(RULE + "('ACCHECK', NULL, 'K6', NULL, NULL, 'Y')",
                ACCT + "('A1', '01', 'CNY', '1001', NULL, NULL, 100), ('A2', '01', 'CNY', '2001', NULL, NULL, -100),"
                        + " ('A3', '01', 'USD', '1001', NULL, NULL, 30)",
                "INSERT INTO gl_check_acct (branch, check_no, tran_date) VALUES ('00', 'ACCHECK', '2026-12-16')");
        assertEquals(200, runStep("accountCheckStep", "keyField", "branch").getStatusCodeValue());
        assertEquals(1, count("gl_check_related_detail", "check_no = 'ACCHECK' AND branch = '01' AND ccy = 'USD' AND actual_bal = 30"));
        assertEquals(1, count("gl_check_acct", "check_no = 'ACCHECK'"));
        assertEquals(1, count("gl_check_acct", "branch = '01' AND check_kind = 'K6'"));
    }

    @Test
    void genGlTotalCheckProdStepRecordsTheDifferencesBetweenAccountsAndProducts() {
        // Branch 01 on 1001 sums to 100 + 50 = 150. Subject 2001 holds 9 but has no product
        // balance.
        sql(ACCT + "('A1', '01', 'CNY', '1001', NULL, NULL, 100), ('A2', '01', 'CNY', '1001', NULL, NULL, 50),"
                        + " ('A3', '01', 'CNY', '2001', NULL, NULL, 9)",
                "INSERT INTO gl_prod_bal (system_id, branch, ccy, gl_code, actual_bal) VALUES ('RB', '01', 'CNY', '1001', 120)",
                "INSERT INTO gl_total_check_prod (branch, ccy, gl_code, run_date) VALUES ('01', 'CNY', '2001', '2026-12-16')");
        assertEquals(200, runStep("genGlTotalCheckProdStep", "keyField", "branch").getStatusCodeValue());
        // One row is left: the stale 2001 row is removed and no row is written for 2001's
        // unmatched 9.
        assertEquals(1, count("gl_total_check_prod", "1 = 1"));
        // For 1001 the difference is 150 on the accounts minus 120 on the product, giving 30.
        assertEquals(1, count("gl_total_check_prod", "gl_code = '1001' AND gl_balance = 150 AND prod_balance = 120 AND diff_amount = 30"
                + " AND run_date = '2026-12-16'"));
    }

    @Test
    void genGlTotalCheckStepComparesTheProductBalancesWithTheAccountBalances() {
        // Product B1 is mapped to check type T1 and has account balance 80. Product B2 has a
        // product balance of 7 and no mapping or account balance.
        sql("INSERT INTO gl_prod_code_mapping (amt_type, total_check_type, accounting_status, gl_code) VALUES ('BAL', 'T1', 'ZHC', '1001')",
                "INSERT INTO gl_prod_mapping (busi_prod, tran_category, prod_type, total_check_type) VALUES ('B1', 'ALL', 'P1', 'T1')",
                "INSERT INTO gl_prod_bal (system_id, branch, ccy, busi_prod, prod_type, gl_code, company, actual_bal) VALUES"
                        + " ('RB', '01', 'CNY', 'B1', 'P1', '1001', 'C1', 100), ('RB', '01', 'CNY', 'B2', 'P1', '1001', 'C1', 7)",
                "INSERT INTO gl_prod_acct_bal (system_id, branch, ccy, prod_type, busi_prod, company, send_system, gl_code, balance)"
                        + " VALUES ('RB', '01', 'CNY', 'P1', 'B1', 'C1', 'RB', '1001', 80)");
        // With no gl_company row for company C1 the step fails with MANAGER0048; once the row is
        // inserted, the same data runs.
        assertTrue(runStepError("genGlTotalCheckStep").contains("MANAGER0048"));
        sql("INSERT INTO gl_company (company, cny_business_unit) VALUES ('C1', 'BU1')");
        assertEquals(200, runStep("genGlTotalCheckStep").getStatusCodeValue());
        // For B1, 100 - 80 = 20, and the send_system comes from the account-balance row.
        assertEquals(1, count("gl_total_check", "busi_prod = 'B1' AND gl_balance = 100 AND acct_balance = 80 AND equal_flag = '1'"
                + " AND diff_amount = 20 AND send_system = 'RB' AND run_date = '2026-12-16'"));
        // For B2 there is no account balance, so 0 is used, the whole 7 becomes the difference and
        // the send_system falls back to GLS.
        assertEquals(1, count("gl_total_check", "busi_prod = 'B2' AND acct_balance = 0 AND diff_amount = 7 AND send_system = 'GLS'"));
    }

    @ParameterizedTest
    @CsvSource({"cbibErrorPostInfosCheckStep, CBIB", "cbsErrorPostInfosCheckStep, CBS", "glErrorPostInfosCheckStep, CBS",
            "ifbmErrorPostInfosCheckStep, IFBM", "rlcsErrorPostInfosCheckStep, RLCS"})
    void errorPostInfosCheckStepsRecordTheAttachInfoWithoutItsPost(String step, String system) {
        // Every row uses the system under test. R1 has matching attach and post rows, R2 has no
        // post, and R3's post has 75 against the attach's 70.
        sql("INSERT INTO gl_post_attach (gl_index_id, system_id, reference, gl_seq_no, branch, ccy, gl_code, cr_dr_ind, amount, post_date)"
                        + " VALUES (1, '" + system + "', 'R1', 'S1', '01', 'CNY', '1001', 'D', 100, '2026-12-15'),"
                        + " (2, '" + system + "', 'R2', 'S2', '01', 'CNY', '1001', 'D', 60, '2026-12-15'),"
                        + " (3, '" + system + "', 'R3', 'S3', '01', 'CNY', '1001', 'D', 70, '2026-12-15')",
                "INSERT INTO bs_gl_post_hist" + POST + "(1, '" + system + "', 'R1', 'S1', '01', 'CNY', '1001', 'D', 100, '2026-12-15'),"
                        + " (2, '" + system + "', 'R3', 'S3', '01', 'CNY', '1001', 'D', 75, '2026-12-15')",
                "INSERT INTO gl_error_post_info (system_id, tran_date, reference) VALUES ('" + system + "', '2026-12-15', 'OLD')");
        assertEquals(200, runStep(step, "keyField", "reference", "sharedKey", "branch").getStatusCodeValue());
        assertEquals(2, count("gl_error_post_info", "1 = 1"));
        // The expected error_desc is the literal string written by the step for an attach row with
        // no post.
        assertEquals(1, count("gl_error_post_info", "reference = 'R2' AND amount = 60 AND error_desc = '分录不存在' AND tran_date = '2026-12-15'"));
        // R3 is also recorded, carrying the attach amount 70 rather than the post's 75.
        assertEquals(1, count("gl_error_post_info", "reference = 'R3' AND amount = 70 AND system_id = '" + system + "'"));
    }

    @ParameterizedTest
    @CsvSource({"postErrorCbibInfosCheckStep, CBIB", "postErrorCbsInfosCheckStep, CBS", "postErrorIfbmInfosCheckStep, IFBM",
            "postErrorRlcsInfosCheckStep, RLCS"})
    void postErrorInfosCheckStepsRecordThePostsWithoutAttachInfo(String step, String system) {
        // R4 belongs to system OTH. R1 is the only post that has a matching attach row.
        sql("INSERT INTO bs_gl_post_hist" + POST + "(1, '" + system + "', 'R1', 'S1', '01', 'CNY', '1001', 'D', 100, '2026-12-15'),"
                        + " (2, '" + system + "', 'R2', 'S2', '01', 'CNY', '1001', 'D', 60, '2026-12-15'),"
                        + " (3, '" + system + "', 'R3', 'S3', '01', 'CNY', '1001', 'D', 70, '2026-12-15'),"
                        + " (4, 'OTH', 'R4', 'S4', '01', 'CNY', '1001', 'D', 70, '2026-12-15')",
                "INSERT INTO gl_post_attach (gl_index_id, system_id, reference, gl_seq_no, branch, ccy, gl_code, cr_dr_ind, amount, post_date)"
                        + " VALUES (1, '" + system + "', 'R1', 'S1', '01', 'CNY', '1001', 'D', 100, '2026-12-15')",
                "INSERT INTO gl_error_post_info (system_id, tran_date, reference, gl_seq_no, branch, gl_code, cr_dr_ind)"
                        + " VALUES ('" + system + "', '2026-12-15', 'R3', 'S3', '01', '1001', 'D')");
        assertEquals(200, runStep(step, "keyField", "reference", "sharedKey", "branch").getStatusCodeValue());
        assertEquals(2, count("gl_error_post_info", "1 = 1"));
        // R2 is recorded from its post amount 60 with the description for a missing attach row;
        // the total stays at two.
        assertEquals(1, count("gl_error_post_info", "reference = 'R2' AND amount = 60 AND error_desc = '分录附加信息不存在'"));
    }
}

/*
 * Drives the statement-transfer batch steps one at a time against a seeded database and checks the
 * rows each step leaves in the multi-layer (mul_) tables. data() fixes the run date, empties every
 * table the steps touch, and seeds a two-level branch tree, a two-level subject tree and the one
 * business unit tied to USD. Each test then inserts its own input rows, runs a step through
 * runStep or runStepError with key attributes, and counts the result rows. Several tests run a
 * step twice, so the second run proves a rerun neither fails nor adds rows.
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
 * Year-end/switch steps of service/stateTrans on run date 2026-12-16: entries and groups go to the per-currency
 * business unit BUSD (class CBU, convert type 01, base CNY, source currency USD) of the multi-layer ledger. Branch 02
 * sums into its parent 01; subject 1001 (debit balance) sums into its control subject 10.
 */
class StatementTransferStepsTest extends BatchTestSupport {

    /**
     * The shared column list of the ledger element key, reused by MUL_GROUP and by the year-end
     * inserts so account, history and group rows line up on the same key columns in the same
     * order.
     */
    private static final String ELEMENTS = "business_unit, branch, ccy, gl_code, seq_no, company, group_client, profit_center";
    /**
     * Format template taking the index id (%d), branch and subject (%s, %s); every row it builds
     * is an open ('O') BUSD/USD group of 100 debit on the run date, so two rows on one branch and
     * subject add up to 200.
     */
    private static final String MUL_GROUP = "INSERT INTO mul_gl_post_group (index_id, " + ELEMENTS + ", tran_date, amount, dr_tran_amt,"
            + " cr_tran_amt, status) VALUES (%d, 'BUSD', '%s', 'USD', '%s', '1', 'C1', 'G1', '99', '2026-12-16', 100, 100, 0, 'O')";

    @BeforeEach
    void data() {
        // 2026-12-16 becomes the run date; each expected tran_date, backup_date and period_no
        // 202612 below comes from it.
        systemDates("2026-12-15", "2026-12-16", "2026-12-17");
        for (String table : new String[]{"gl_fm_branch", "gl_subject", "gl_business_unit", "gl_business_unit_info", "gl_post", "bs_gl_post",
                "gl_post_group", "mul_gl_post", "mul_gl_post_group", "mul_gl_post_group_hist", "mul_gl_post_group_sum",
                "mul_post_group_sum_hist", "mul_gl_acct", "mul_gl_acct_hist", "mul_gl_acct_sum", "mul_gl_acct_sum_hist"}) {
            // Emptying each table first lets "1 = 1" counts measure only the rows this test and
            // its steps create.
            sql("DELETE FROM " + table);
        }
        // Branch 02's parent is 01 and subject 1001's control subject is 10, which the sum steps
        // roll up along; BUSD is the only unit and takes only USD, so EUR input is expected to be
        // dropped.
        sql("INSERT INTO gl_fm_branch (branch, accounting_branch_flag, internal_client, parent_branch) VALUES ('01', 'Y', 'C01', NULL),"
                        + " ('02', 'Y', 'C02', '01')",
                "INSERT INTO gl_subject (subject_code, balance_way, control_subject) VALUES ('10', 'D', NULL), ('1001', 'D', '10')",
                "INSERT INTO gl_business_unit (business_unit, business_class, convert_type, base_ccy) VALUES ('BUSD', 'CBU', '01', 'CNY')",
                "INSERT INTO gl_business_unit_info (business_unit, source_ccy) VALUES ('BUSD', 'USD')");
    }

    /**
     * The GL and BS variants read different source tables and are expected to stamp a different
     * data_flag on the copied rows.
     */
    @ParameterizedTest(name = "{0}")
    @CsvSource({"convertGlTodFCcyStep, gl_post, GL", "convertBsTodFCcyStep, bs_gl_post, BS"})
    void convertStepsCopyTheDaysEntriesOfASourceCurrencyToItsBusinessUnit(String step, String table, String flag) {
        // One USD and one EUR entry on the run date; only the USD one has a business unit to go
        // to.
        sql("INSERT INTO " + table + " (index_id, branch, ccy, gl_code, cr_dr_ind, amount, post_date) VALUES"
                + " (1, '01', 'USD', '1001', 'D', 100, '2026-12-16'), (2, '01', 'EUR', '1001', 'D', 50, '2026-12-16')");
        // First run; the asserted second run below must leave the same single row, so the copy is
        // repeatable.
        runStep(step, "keyField", "branch");
        assertEquals(200, runStep(step, "keyField", "branch").getStatusCodeValue());
        // Only the 100 USD entry arrives under BUSD; the 50 EUR entry has no unit and is left out.
        assertEquals(1, count("mul_gl_post", "business_unit = 'BUSD' AND data_flag = '" + flag + "' AND amount = 100"));
        assertEquals(1, count("mul_gl_post", "1 = 1"));
    }

    @Test
    void coaPostGroupStepCopiesTheDaysGroupsToTheBusinessUnit() {
        // Groups on the child branch 02, again one USD and one EUR.
        sql("INSERT INTO gl_post_group (index_id, branch, ccy, gl_code, tran_date, amount, dr_tran_amt, cr_tran_amt) VALUES"
                + " (1, '02', 'USD', '1001', '2026-12-16', 100, 100, 0), (2, '02', 'EUR', '1001', '2026-12-16', 50, 50, 0)");
        runStep("coaPostGroupStep", "keyField", "branch");
        runStep("coaPostGroupStep", "keyField", "branch");
        // The copied group keeps branch 02 (no roll-up at this step), is tagged GROUP and starts
        // open.
        assertEquals(1, count("mul_gl_post_group", "business_unit = 'BUSD' AND branch = '02' AND data_flag = 'GROUP' AND status = 'O'"));
        assertEquals(1, count("mul_gl_post_group", "1 = 1"));
    }

    @Test
    void coaMulPostGroupStepSumsTheDaysEntriesOfTheBusinessUnit() {
        // Rows 1–3 are BUSD on the run date; row 4 belongs to unit OTHER and must be ignored.
        sql("INSERT INTO mul_gl_post (index_id, business_unit, branch, ccy, gl_code, cr_dr_ind, amount, post_date) VALUES"
                + " (1, 'BUSD', '01', 'USD', '1001', 'D', 100, '2026-12-16'), (2, 'BUSD', '01', 'USD', '1001', 'D', 50, '2026-12-16'),"
                + " (3, 'BUSD', '01', 'USD', '1001', 'C', 30, '2026-12-16'), (4, 'OTHER', '01', 'USD', '1001', 'D', 9, '2026-12-16')");
        runStep("coaMulPostGroupStep", "keyField", "branch");
        assertEquals(200, runStep("coaMulPostGroupStep", "keyField", "branch").getStatusCodeValue());
        // Debits 100 + 50 = 150, credit 30, net amount 150 − 30 = 120, and period_no is the run
        // date's year and month.
        assertEquals(1, count("mul_gl_post_group", "data_flag = 'POST' AND dr_tran_amt = 150 AND cr_tran_amt = 30 AND amount = 120"
                + " AND period_no = '202612'"));
        assertEquals(1, count("mul_gl_post_group", "1 = 1"));
    }

    @Test
    void coaUpMulAcctStepPostsTheOpenGroupsOnce() {
        // Two open groups of 100 debit each on branch 02 / subject 1001.
        sql(String.format(MUL_GROUP, 1, "02", "1001"), String.format(MUL_GROUP, 2, "02", "1001"));
        runStep("coaUpMulAcctStep", "keyField", "index_id");
        assertEquals(200, runStep("coaUpMulAcctStep", "keyField", "index_id").getStatusCodeValue());
        // After two runs the balance is 200, not 400: the first run marks both groups 'P', and the
        // second finds nothing open to post.
        assertEquals(1, count("mul_gl_acct", "branch = '02' AND business_unit = 'BUSD' AND actual_bal = 200 AND dr_actual_bal = 200"));
        assertEquals(2, count("mul_gl_post_group", "status = 'P'"));
    }

    @Test
    void sumStepsGatherTheGroupsUpBothTreesAndPostThemToTheSumAccounts() {
        // One open group of 100 on branch 02 / subject 1001 feeds all three roll-up steps.
        sql(String.format(MUL_GROUP, 1, "02", "1001"));
        String[] attrs = {"keyField", "branch", "sharedKey", "branch"};
        // This step lifts the subject to its control subject 10 on the same branch, keeping 1001
        // as source_subject_code.
        assertEquals(1, runStep("coaBranchSumCodeStep", attrs).getBody().size());
        assertEquals(1, count("mul_gl_post_group_sum", "branch = '02' AND gl_code = '10' AND source_subject_code = '1001' AND amount = 100"));
        // This step lifts the branch to its parent 01 and keeps subject 1001, recording 02 as
        // source_branch.
        runStep("coaSumBranchBaseCodeStep", attrs);
        assertEquals(1, count("mul_gl_post_group_sum", "branch = '01' AND source_branch = '02' AND gl_code = '1001'"));
        // This step lifts both at once, giving branch 01 / subject 10.
        runStep("coaSumBranchCodeStep", attrs);
        assertEquals(1, count("mul_gl_post_group_sum", "branch = '01' AND source_branch = '02' AND gl_code = '10'"));
        runStep("coaBranchSumCodeStep", attrs);
        // Running the first roll-up again still leaves three open rows, so it does not duplicate
        // the sum it already made.
        assertEquals(3, count("mul_gl_post_group_sum", "status = 'O'"));
        assertEquals(200, runStep("coaUpMulAcctSumStep", attrs).getStatusCodeValue());
        // Each of the three sum rows is posted into its own sum account at 100 debit, and all
        // three rows are then marked 'P'.
        assertEquals(3, count("mul_gl_acct_sum", "business_unit = 'BUSD' AND actual_bal = 100 AND dr_actual_bal = 100"));
        assertEquals(3, count("mul_gl_post_group_sum", "status = 'P'"));
    }

    @Test
    void coaUpMulAcctSumStepFailsOnAnUnknownSubject() {
        // A sum row on subject 99, which gl_subject does not hold.
        sql("INSERT INTO mul_gl_post_group_sum (index_id, branch, gl_code, tran_date, amount, status) VALUES (1, '01', '99', '2026-12-16', 5, 'O')");
        // The step is expected to fail with ENGINE0010 and write no sum account.
        assertTrue(runStepError("coaUpMulAcctSumStep", "keyField", "branch", "sharedKey", "branch").contains("ENGINE0010"));
        assertEquals(0, count("mul_gl_acct_sum", "1 = 1"));
    }

    @ParameterizedTest(name = "{0}")
    @CsvSource({"coaMulGlAcctBackUpStep, mul_gl_acct", "coaSumMulGlAcctBackUpStep, mul_gl_acct_sum"})
    void backUpStepsCopyTheBranchAccountsToTheirHistory(String step, String table) {
        // One account of 100 on branch 01 for whichever table the case names.
        sql("INSERT INTO " + table + " (internal_key, business_unit, branch, ccy, gl_code, actual_bal) VALUES (1, 'BUSD', '01', 'USD', '10', 100)");
        runStep(step, "keyField", "branch");
        assertEquals(200, runStep(step, "keyField", "branch").getStatusCodeValue());
        // Two runs still give one history row, stamped with the run date and period 202612.
        assertEquals(1, count(table + "_hist", "backup_date = '2026-12-16' AND period_no = '202612' AND actual_bal = 100"));
    }

    @ParameterizedTest(name = "{0}")
    @CsvSource({"coaYearEndBackMulAcctStep, mul_gl_acct, mul_gl_post_group_hist, gl_index_id",
        "coaYearEndBackMulAcctSumStep, mul_gl_acct_sum, mul_post_group_sum_hist, backup_date"})
    void yearEndStepsBackUpTheAccountsWithTheLastBalanceAndTheDaysAmounts(String step, String table, String groupHist, String key) {
        // Element values in ELEMENTS order, so account, history and group-history rows share one
        // key.
        String values = "'BUSD', '01', 'USD', '10', '1', 'C1', 'G1', '99'";
        // Account now 100; yesterday's history row holds 80 in period M12; the day's group history
        // holds a 20 debit. The two group-history tables key on different columns (gl_index_id or
        // backup_date), so the ternary fills the one the case names.
        sql("INSERT INTO " + table + " (internal_key, " + ELEMENTS + ", actual_bal) VALUES (1, " + values + ", 100)",
                "INSERT INTO " + table + "_hist (internal_key, " + ELEMENTS + ", actual_bal, backup_date, period_no) VALUES (1, " + values
                        + ", 80, '2026-12-15', 'M12')",
                "INSERT INTO " + groupHist + " (index_id, " + key + ", " + ELEMENTS + ", tran_date, dr_tran_amt, cr_tran_amt) VALUES (1, "
                        + ("gl_index_id".equals(key) ? "1" : "'2026-12-16'") + ", " + values + ", '2026-12-16', 20, 0)");
        runStep(step, "keyField", "internal_key", "sharedKey", "branch");
        assertEquals(200, runStep(step, "keyField", "internal_key", "sharedKey", "branch").getStatusCodeValue());
        // The new history row is expected to take last_actual_bal 80 from yesterday's history and
        // the day's amounts 20/0 from the group history.
        assertEquals(1, count(table + "_hist", "backup_date = '2026-12-16' AND period_no = '202612' AND last_actual_bal = 80"
                + " AND dr_tran_amt = 20 AND cr_tran_amt = 0"));
    }

    @Test
    void genMulGroupConvertStepRegeneratesTheDaysGroupHistoryUnderThePerCurrencyUnit() {
        // Group-history rows from an older unit 'OLD', which the step is expected to regenerate
        // under the per-currency unit.
        String hist = "INSERT INTO mul_gl_post_group_hist (index_id, gl_index_id, backup_date, business_unit, branch, ccy, gl_code, tran_date,"
                + " amount, dr_tran_amt, cr_tran_amt) VALUES ";
        sql(hist + "(7, 1, '2026-12-16', 'OLD', '01', 'USD', '1001', '2026-12-16', 100, 100, 0),"
                + " (8, 2, '2026-12-16', 'OLD', '01', 'EUR', '1001', '2026-12-16', 50, 50, 0)");
        // After two runs only the USD row (index 7) is rebuilt under BUSD as an open CONV group;
        // the EUR row is dropped.
        runStep("genMulGroupConvertStep", "keyField", "index_id");
        assertEquals(200, runStep("genMulGroupConvertStep", "keyField", "index_id").getStatusCodeValue());
        assertEquals(1, count("mul_gl_post_group", "index_id = 7 AND business_unit = 'BUSD' AND data_flag = 'CONV' AND status = 'O'"));
        assertEquals(1, count("mul_gl_post_group", "1 = 1"));
        // A USD row on subject 9999, absent from gl_subject, makes the next run fail with
        // ENGINE0010.
        sql(hist + "(9, 3, '2026-12-16', 'OLD', '01', 'USD', '9999', '2026-12-16', 1, 1, 0)");
        assertTrue(runStepError("genMulGroupConvertStep", "keyField", "index_id").contains("ENGINE0010"));
    }
}

/*
 * Exercises the year-end batch steps on 2026-12-31: automatic adjustment projects with their
 * reversals, branch changes, configured subject transfers, the clearing of income and expense into
 * retained earnings for the general and multi books, product balances, capitalisation dates,
 * balance backups and the year-end period and status flags. The setup clears the tables involved,
 * sets company, base currency and retained earnings subject 4104, builds a branch tree and subject
 * list, and gives leaf branch 011 three accounts: 6001 at -800 and 6401 at 300 in CNY, and 6001 at
 * -10 in USD. Each test adds only the rows its step reads.
 */
package com.dalnovex.accounting.job.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalnovex.accounting.job.BatchTestSupport;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Year-end, earnings transfer and adjustment steps on run date 2026-12-31 (year, quarter and month end). Branch 011
 * sits under 01, 01 and 02 under 00; income subject 6001 (I) and expense subject 6401 (E) roll up to 60; retained
 * earnings are subject 4104.
 */
class YearEndStepsTest extends BatchTestSupport {

    /**
     * Column list for adjustment project lines: amt_rule is the factor applied to the base balance
     * of base_subject on base_branch, and diff_subject takes any difference between the debit and
     * credit legs.
     */
    private static final String ADJ_DETAIL = "INSERT INTO gl_adjust_param_detail (project_no, branch, ccy, gl_code, dr_cr_flag,"
            + " base_branch, base_subject, amt_rule, diff_subject) VALUES ";

    @BeforeEach
    void data() {
        systemDates("2026-12-30", "2026-12-31", "2027-01-01");
        // 4104 is the retained earnings subject that the clearing steps credit.
        sql("UPDATE gl_system SET company = 'C1', base_ccy = 'CNY', retain_earnings = '4104'");
        for (String table : new String[]{"gl_fm_branch", "gl_subject", "gl_acct", "gl_acct_hist", "gl_acct_sum", "gl_acct_sum_hist",
                "gl_post", "bs_gl_post", "mul_gl_acct", "mul_gl_post", "mul_gl_post_group", "mul_gl_month_base", "gl_prod_bal",
                "gl_intra_acct", "gl_transfer_type", "gl_adjust_param", "gl_adjust_param_detail", "gl_adjust_rpt_main",
                "gl_adjust_rpt_detail", "gl_adjust_rpt_log", "gl_irl_ccy_rate", "gl_branch_change", "gl_post_unreal",
                "gl_post_group_sum", "gl_year_adj_status", "gl_period", "gl_parameter"}) {
            sql("DELETE FROM " + table);
        }
        // Subject 6801, an expense subject without a control subject, is the debit side of the
        // adjustment projects; 60 is the control subject that the branch change moves as well.
        sql("INSERT INTO gl_fm_branch (branch, parent_branch, accounting_branch_flag, internal_client, company) VALUES"
                        + " ('00', NULL, 'N', 'IC00', 'C1'), ('01', '00', 'N', 'IC01', 'C1'), ('02', '00', 'N', 'IC02', 'C1'),"
                        + " ('011', '01', 'Y', 'IC011', 'C1')",
                "INSERT INTO gl_subject (subject_code, bspl_type, control_subject, balance_way) VALUES ('6001', 'I', '60', 'C'),"
                        + " ('6401', 'E', '60', 'D'), ('60', 'I', NULL, 'C'), ('4104', 'B', NULL, 'C'), ('6801', 'E', NULL, 'D')",
                "INSERT INTO gl_acct (internal_key, branch, ccy, gl_code, actual_bal, company) VALUES"
                        + " (1, '011', 'CNY', '6001', -800, 'C1'), (2, '011', 'CNY', '6401', 300, 'C1'), (3, '011', 'USD', '6001', -10, 'C1')");
    }

    @Test
    void autoAdjustAccountingStepPostsTheDueProjectAndItsReversal() {
        // The project is due because its next_deal_date equals the next system date, and the USD
        // rate of 7 lets the USD account enter the base balance.
        sql("INSERT INTO gl_irl_ccy_rate (branch, ccy, rate_type, effect_date, middle_rate) VALUES ('00', 'USD', 'M', '2026-12-01', 7)",
                "INSERT INTO gl_adjust_param (project_no, project_name, status, adjust_freq, auto_reversal_flag, next_deal_date)"
                        + " VALUES ('P1', 'Tax', 'A', 'D1', 'Y', '2027-01-01')",
                ADJ_DETAIL + "('P1', '01', 'CNY', '6801', 'D', '011', '6001', '-0.5', '2221'), ('P1', '01', 'CNY', '2221', 'C', '011', '6001', '-0.4', '2221')");
        assertEquals(200, runStep("autoAdjustAccountingStep").getStatusCodeValue());
        // base balance -870 in CNY: D 435, C 348 and a balancing credit of 87
        assertEquals(1, count("gl_adjust_rpt_main", "reversal = 'N' AND dr_amt = 435 AND cr_amt = 435 AND project_no = 'P1'"));
        // With auto reversal set, a reversal main row with status R is dated the next day; its
        // three legs wait at status O while the original three are posted P.
        assertEquals(1, count("gl_adjust_rpt_main", "reversal = 'Y' AND adjust_status = 'R' AND post_date = '2027-01-01'"));
        assertEquals(3, count("gl_adjust_rpt_detail", "reversal = 'N' AND status = 'P'"));
        assertEquals(3, count("gl_adjust_rpt_detail", "reversal = 'Y' AND status = 'O' AND post_date = '2027-01-01'"));
        assertEquals(1, count("bs_gl_post", "gl_code = '2221' AND cr_dr_ind = 'C' AND amount = 87"));
        // Each of the two project lines logs both accounts' base balances, -800 in CNY and -10 × 7
        // = -70 converted, giving four log rows.
        assertEquals(4, count("gl_adjust_rpt_log", "base_bal IN (-800, -70)"));
        // Frequency D1 moves the next deal date one day on from 2027-01-01, and the last deal date
        // becomes the run date.
        assertEquals(1, count("gl_adjust_param", "last_deal_date = '2026-12-31' AND next_deal_date = '2027-01-02'"));
        // A single debit line with no diff_subject cannot be balanced, so the step must fail with
        // the message checked below.
        sql("DELETE FROM gl_adjust_param_detail", ADJ_DETAIL + "('P1', '01', 'CNY', '6801', 'D', '011', '6001', '1', NULL)",
                "UPDATE gl_adjust_param SET next_deal_date = '2027-01-01'");
        assertTrue(runStepError("autoAdjustAccountingStep").contains("未配置差额平账科目"));
    }

    @Test
    void quarterAutoAdjustlDealStepPostsThePendingReversalAndTheNewAdjustment() {
        // Dropping the USD account leaves a base balance of -800; the pending reversal R1 from the
        // previous quarter end holds a 100 debit on 6001.
        sql("DELETE FROM gl_acct WHERE ccy = 'USD'",
                "INSERT INTO gl_adjust_rpt_main (reference, reversal, adjust_status, project_no, tran_date) VALUES ('R1', 'Y', 'R', '1001', '2026-09-30')",
                "INSERT INTO gl_adjust_rpt_detail (index_id, reference, reversal, adjust_status, status, branch, ccy, gl_code, dr_cr_flag,"
                        + " tran_amt) VALUES (900001, 'R1', 'Y', 'R', 'O', '011', 'CNY', '6001', 'D', 100)",
                "INSERT INTO gl_adjust_param (project_no, project_name, status, adjust_freq, auto_reversal_flag) VALUES ('1001', 'Tax', 'A', 'YL', 'N')",
                ADJ_DETAIL + "('1001', '01', 'CNY', '6801', 'D', '011', '6001', '-1', '2221')");
        // R1's leg is expected posted with the run date, and the new adjustment is worked out on
        // the balance including it.
        assertEquals(200, runStep("quarterAutoAdjustlDealStep").getStatusCodeValue());
        assertEquals(1, count("gl_adjust_rpt_detail", "reference = 'R1' AND status = 'P' AND post_date = '2026-12-31'"));
        // base balance -800 plus the reversed 100: D 700 balanced by C 700
        assertEquals(1, count("gl_adjust_rpt_detail", "gl_code = '6801' AND tran_amt = 700 AND reversal = 'N'"));
        assertEquals(1, count("gl_adjust_rpt_detail", "gl_code = '2221' AND dr_cr_flag = 'C' AND tran_amt = 700"));
        // One reversal leg and the two new legs make three postings.
        assertEquals(3, count("bs_gl_post", "1 = 1"));
        // a first quarter end, with no pending reversal, still posts the adjustment, balanced on the run date
        sql("DELETE FROM gl_adjust_rpt_main", "DELETE FROM gl_adjust_rpt_detail");
        // With no pending reversal the factor -1 applies to -800 alone, giving 800 on 2221.
        assertEquals(200, runStep("quarterAutoAdjustlDealStep").getStatusCodeValue());
        assertEquals(1, count("gl_adjust_rpt_detail", "gl_code = '2221' AND tran_amt = 800 AND post_date = '2026-12-31'"));
    }

    @Test
    void branchAdjustAccountingStepMovesTheBalancesBetweenTheParentPaths() {
        // 011 moves from parent 01 to 02, effective the next system date, with adjust_flag Y.
        sql("INSERT INTO gl_branch_change (amend_seq_no, old_branch, new_branch, parent_branch, effect_date, pet_flag, adjust_flag)"
                + " VALUES ('1', '011', '02', '01', '2027-01-01', 'N', 'Y')");
        assertEquals(200, runStep("branchAdjustAccountingStep").getStatusCodeValue());
        // 3 accounts and their 3 copies on control subject 60, each out of 01 and into 02
        assertEquals(6, count("gl_post_unreal", "branch = '01'"));
        assertEquals(1, count("gl_post_unreal", "branch = '02' AND gl_code = '60' AND cr_dr_ind = 'D' AND amount = -800"));
        // Twelve unrealised group sums, six out of 01 and six into 02, and pet_flag Y records the
        // change as done.
        assertEquals(12, count("gl_post_group_sum", "un_real = 'Y'"));
        assertEquals(1, count("gl_branch_change", "pet_flag = 'Y'"));
        // With the flag reset and old branch 09, which has no branch record, the step must fail
        // with ONLINE0314.
        sql("UPDATE gl_branch_change SET pet_flag = 'N', old_branch = '09'");
        assertTrue(runStepError("branchAdjustAccountingStep").contains("ONLINE0314"));
    }

    @ParameterizedTest
    @ValueSource(strings = {"yearEarningUpStep", "yearEarningRemainUpStep", "yearEarningTransferStep", "yearEarningTransfer2Step",
            "mulYearEarningUpStep", "mulYearEarningRemainUpStep"})
    void transferTypeStepsMoveTheDueSubjectBalances(String step) {
        // The multi-book variants post into mul_gl_post; the step name with its first letter
        // upper-cased, e.g. YearEarningUpStep, is what gl_transfer_type.transfer_step holds for
        // the step.
        String table = step.startsWith("mul") ? "mul_gl_post" : "gl_post";
        String className = Character.toUpperCase(step.charAt(0)) + step.substring(1);
        // T0 is not due until 2027-06-30, so only T1 moves 6001's balance of 800 into 4104;
        // frequency YR then sets the next transfer date a year on, to 2027-12-31.
        sql("INSERT INTO gl_transfer_type (seq_no, transfer_step, transfer_desc, gl_code, target_gl_code, transfer_freq, next_transfer_date)"
                        + " VALUES ('T0', '" + className + "', 'Later', '6001', '4105', 'YR', '2027-06-30'),"
                        + " ('T1', '" + className + "', 'Year', '6001', '4104', 'YR', '2026-12-31')",
                "INSERT INTO mul_gl_acct (internal_key, business_unit, branch, ccy, gl_code, actual_bal) VALUES (1001, 'BU1', '011', 'CNY', '6001', -800)");
        assertEquals(200, runStep(step).getStatusCodeValue());
        assertEquals(1, count(table, "gl_code = '4104' AND cr_dr_ind = 'C' AND amount = 800"));
        assertEquals(1, count("gl_transfer_type", "next_transfer_date = '2027-12-31' AND last_transfer_date = '2026-12-31'"));
    }

    @Test
    void yearEndTransferStepClearsTheIncomeAndExpenseAccounts() {
        // Balances are cleared per currency: 6001 gets two debits, 800 CNY and 10 USD, 6401 a
        // credit of 300, and 4104 is credited with the net 800 - 300 = 500 in CNY and 10 in USD.
        assertEquals(200, runStep("yearEndTransferStep").getStatusCodeValue());
        assertEquals(2, count("gl_post", "gl_code = '6001' AND cr_dr_ind = 'D'"));
        assertEquals(1, count("gl_post", "gl_code = '6401' AND cr_dr_ind = 'C' AND amount = 300"));
        assertEquals(1, count("gl_post", "gl_code = '4104' AND cr_dr_ind = 'C' AND amount = 500 AND ccy = 'CNY'"));
        assertEquals(1, count("gl_post", "gl_code = '4104' AND cr_dr_ind = 'C' AND amount = 10 AND ccy = 'USD'"));
    }

    @Test
    void mulYearEndStepsClearTheMultiBookIncomeAndExpenseAccounts() {
        sql("INSERT INTO mul_gl_acct (internal_key, business_unit, branch, ccy, gl_code, actual_bal, company, profit_center) VALUES"
                + " (1001, 'BU1', '011', 'CNY', '6001', -800, 'C1', '99'), (1002, 'BU1', '011', 'CNY', '6401', 300, 'C1', '99')");
        // The first step writes three MPOST groups, one per account and one for 4104 with the net
        // -800 + 300 = -500 as a 500 credit; the second step, run after it, leaves both accounts
        // at 0 and 4104 at -500.
        assertEquals(200, runStep("mulYearEndEarnTransferStep").getStatusCodeValue());
        assertEquals(1, count("mul_gl_post_group", "gl_code = '4104' AND amount = -500 AND cr_tran_amt = 500"));
        assertEquals(3, count("mul_gl_post_group", "data_flag = 'MPOST'"));
        assertEquals(200, runStep("mulYearEndTransferStep").getStatusCodeValue());
        assertEquals(2, count("mul_gl_acct", "gl_code IN ('6001', '6401') AND actual_bal = 0"));
        assertEquals(1, count("mul_gl_acct", "gl_code = '4104' AND actual_bal = -500"));
    }

    @Test
    void prodBalTransferStepMovesTheIncomeProductBalancesToRetainedEarnings() {
        // Clearing the product balance of -800 debits 800 on 6001 and sets up 4104 with the same
        // product type and balance.
        sql("INSERT INTO gl_prod_bal (branch, ccy, prod_type, gl_code, actual_bal, dr_actual_bal, cr_actual_bal) VALUES"
                + " ('011', 'CNY', 'P1', '6001', -800, 0, 800)");
        assertEquals(200, runStep("prodBalTransferStep").getStatusCodeValue());
        assertEquals(1, count("gl_prod_bal", "gl_code = '6001' AND actual_bal = 0 AND dr_actual_bal = 800"));
        assertEquals(1, count("gl_prod_bal", "gl_code = '4104' AND prod_type = 'P1' AND actual_bal = -800"));
    }

    @Test
    void prodNextCaptStepSetsTheNextCapitalisationDate() {
        // From last cycle date 2026-09-30 the next date is 2027-03-30, six months later; a NULL
        // last cycle date gives 2027-03-31 instead.
        sql("INSERT INTO gl_intra_acct (internal_key, last_cycle_date) VALUES (1, '2026-09-30'), (2, NULL)");
        assertEquals(200, runStep("prodNextCaptStep").getStatusCodeValue());
        assertEquals(1, count("gl_intra_acct", "internal_key = 1 AND next_cycle_date = '2027-03-30'"));
        assertEquals(1, count("gl_intra_acct", "internal_key = 2 AND next_cycle_date = '2027-03-31'"));
    }

    @ParameterizedTest
    @ValueSource(strings = {"gl_acct", "gl_acct_sum"})
    void yearEndBackupStepsCopyTheBalancesWithThePreviousDay(String table) {
        // The step name follows the table; clearing gl_acct removes the setup accounts, so the
        // backup copies only account 5, and the previous day's backup of -700 becomes
        // last_actual_bal in the run date's backup of -800.
        String step = table.equals("gl_acct") ? "yearEndBackGlAcctStep" : "yearEndBackGlAcctSumStep";
        sql("DELETE FROM gl_acct", "INSERT INTO " + table + " (internal_key, branch, ccy, gl_code, actual_bal) VALUES (5, '011', 'CNY', '6001', -800)",
                "INSERT INTO " + table + "_hist (internal_key, branch, gl_code, actual_bal, backup_date, period_no) VALUES"
                        + " (5, '011', '6001', -700, '2026-12-30', 'M12')");
        assertEquals(200, runStep(step, "keyField", "internal_key", "sharedKey", "branch").getStatusCodeValue());
        assertEquals(1, count(table + "_hist", "backup_date = '2026-12-31' AND actual_bal = -800 AND last_actual_bal = -700"));
    }

    @Test
    void yearEndPeriodAndStatusSteps() {
        // Period 12 is already checked out and the year-end adjustment is not complete.
        sql("INSERT INTO gl_year_adj_status (seq_no, complete_flag) VALUES ('1', 'N')",
                "INSERT INTO gl_period (month, account_check_out) VALUES ('12', 'Y')");
        // Changing the period sets the system period to YM.
        assertEquals(200, runStep("yearEndChangePeriodStep").getStatusCodeValue());
        assertEquals(1, count("gl_system", "period_no = 'YM'"));
        // While complete_flag is N the transfer start fails with SERVICE0012 and marks the flag M
        // dated the run date; once it is Y the start succeeds and the end step resets it to N,
        // stamped by user EOD.
        assertTrue(runStepError("yearEndTransferStartStep").contains("SERVICE0012"));
        assertEquals(1, count("gl_year_adj_status", "complete_flag = 'M' AND last_change_date = '2026-12-31'"));
        sql("UPDATE gl_year_adj_status SET complete_flag = 'Y'");
        assertEquals(200, runStep("yearEndTransferStartStep").getStatusCodeValue());
        assertEquals(200, runStep("yearEndTransferEndStep").getStatusCodeValue());
        assertEquals(1, count("gl_year_adj_status", "complete_flag = 'N' AND user_id = 'EOD' AND tran_timestamp IS NOT NULL"));
    }
}

/*
 * Tests the batch steps for period-end transfers, currency revaluation and conversion, tax accrual
 * and exchange, reserves and VAT statistics. Each test seeds its own rows into an emptied schema,
 * runs one step by name and counts the posts and bookkeeping rows it produces. The shared fixture
 * defines the base currency, the adjustment subjects, two branches linked as child and tax-report
 * parent, one USD rate and currency sequence numbers. Several tests check that a schedule row
 * rolls forward after a run. Others run a step without a required row or with a bad date, assert
 * on the error code, then add the data and run it again.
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
 * Currency, revaluation, tax transfer and accrual steps on run date 2026-12-31 (a month, quarter and year end), base currency CNY.
 * Branch 01 (company C1) reports its taxes at branch 00; USD is worth 7 CNY (rate type M).
 */
class CurrencyAndTaxTransferStepsTest extends BatchTestSupport {

    /**
     * Gives each account a seq_no, profit_center and company, so the posts derived from it can be
     * matched on those fields.
     */
    private static final String ACCT = "INSERT INTO gl_acct (branch, ccy, gl_code, actual_bal, seq_no, profit_center, company) VALUES ";
    /**
     * Rows of gl_tax_rate_define carry both the tax rate and the surtax accrual schedule
     * (frequency, last and next dates) that the accrual steps roll.
     */
    private static final String RATE_DEFINE = "INSERT INTO gl_tax_rate_define (gl_code, tax_type, tax_rate, tax_gl_code, tax_rate_type,"
            + " surtax_accr_freq, surtax_last_accr_date, surtax_next_accr_date, tax_exp_gl_code, tax_payable_gl_code) VALUES ";
    /**
     * transfer_step holds the step's class-style name, and next_transfer_date decides whether a
     * type is due on the run date.
     */
    private static final String TRANSFER_TYPE = "INSERT INTO gl_transfer_type (seq_no, transfer_step, transfer_desc, gl_code, target_gl_code,"
            + " transfer_freq, next_transfer_date, last_transfer_date, transfer_flag) VALUES ";

    @BeforeEach
    void data() {
        // The run date 2026-12-31 ends a month, a quarter and a year, so monthly (MN, ML) and
        // yearly (YR) schedules all fall due.
        systemDates("2026-12-30", "2026-12-31", "2027-01-01");
        // 3901 is the subject expected to take the balancing leg in the multi-layer conversion and
        // revaluation tests.
        sql("UPDATE gl_system SET base_ccy = 'CNY', reduce_diff_code = '3901', reduce_diff_off_code = '3902'");
        for (String table : new String[]{"gl_fm_branch", "gl_subject", "gl_acct", "gl_post", "gl_post_hist", "gl_transfer_type",
                "gl_transfer_def", "gl_transfer_log", "gl_irl_ccy_rate", "gl_irl_exchange_type", "gl_currency_seqno_def", "gl_adjust_def",
                "gl_ccy_adjust_table", "gl_tax_rate_define", "gl_tax_rate_info", "bs_gl_tax_post", "gl_vat_calc_hist", "gl_adt_accr_hist",
                "gl_business_unit", "gl_business_unit_info", "mul_gl_post", "mul_gl_acct", "mul_gl_post_group", "gl_ccy_ctrl_acct_tbl",
                "gl_busi_param", "gl_exchange_settlement_detail", "gl_foreign_revalue_detail", "gl_foreign_calculate_detail",
                "bs_gl_tran_hist", "bs_gl_post", "gl_reserve_define", "gl_reserve_calc", "gl_tax_exchange_param", "gl_tax_exchange_hist",
                "gl_exchange_tran", "gl_exchange_tran_info", "gl_fm_currency", "gl_flat_plate_param", "gl_flat_plate_tran",
                "gl_tax_free_define", "gl_period", "gl_month_base_sum", "gl_tax_define", "gl_income_tax_hist", "gl_tax_adjust_statistics",
                "gl_tax_sales_statistics", "gl_parameter"}) {
            sql("DELETE FROM " + table);
        }
        // Branch 01 reports taxes at 00, and 00 has internal client IC00, which the
        // branch-transfer and VAT tests expect on the incoming posts.
        sql("INSERT INTO gl_fm_branch (branch, accounting_branch_flag, internal_client, company, tax_rpt_branch, ccy_ctrl_branch)"
                        + " VALUES ('01', 'Y', 'IC01', 'C1', '00', '01'), ('00', 'N', 'IC00', 'C1', NULL, NULL)",
                "INSERT INTO gl_irl_ccy_rate (branch, ccy, rate_type, effect_date, middle_rate) VALUES ('00', 'USD', 'M', '2026-11-01', 7)",
                "INSERT INTO gl_currency_seqno_def (ccy, seq_no) VALUES ('USD', '2'), ('CNY', '1')");
        // parent_branch is set after both rows exist.
        sql("UPDATE gl_fm_branch SET parent_branch = '00' WHERE branch = '01'");
    }

    @ParameterizedTest
    @ValueSource(strings = {"addTaxTransferStep", "addValueTaxTransferSecStep", "addValueTaxTransferStep", "foreignCcyUpStep",
            "foreignExchangeUpStep", "foreignExchangeUpYearEndStep", "foreignPositionFlatStep", "vatUpStep"})
    void transferStepsTransferTheDueBalancesOfTheirTransferTypes(String step) {
        // Capitalises the first letter of the step name, for example addTaxTransferStep becomes
        // AddTaxTransferStep, to match how each step looks up its transfer types.
        String className = Character.toUpperCase(step.charAt(0)) + step.substring(1);
        // T0 is next due 2027-01-31, after the run date, so its target 1003 must get nothing. T1
        // is due on the run date.
        sql(TRANSFER_TYPE + "('T0', '" + className + "', 'later', '1001', '1003', 'MN', '2027-01-31', NULL, NULL),"
                        + " ('T1', '" + className + "', 'transfer', '1001', '1002', 'MN', '2026-12-31', NULL, NULL)",
                ACCT + "('01', 'CNY', '1001', 100, '1', '99', 'C1')");
        assertEquals(200, runStep(step).getStatusCodeValue());
        // The full 100 balance leaves 1001 as a credit and arrives on 1002 as a debit, dated on
        // the run date.
        assertEquals(1, count("gl_post", "gl_code = '1001' AND cr_dr_ind = 'C' AND amount = 100 AND post_date = '2026-12-31'"));
        assertEquals(1, count("gl_post", "gl_code = '1002' AND cr_dr_ind = 'D' AND amount = 100"));
        // Only T1 matches, because T0 still has a NULL last_transfer_date. T1 rolls one month,
        // from 2026-12-31 to 2027-01-31.
        assertEquals(1, count("gl_transfer_type", "next_transfer_date = '2027-01-31' AND last_transfer_date = '2026-12-31'"));
        assertEquals(0, count("gl_post", "gl_code = '1003'"));
    }

    @Test
    void taxTransferStepRepostsTheLoggedTransferUnderItsReference() {
        // The transfer type is flagged 'Y' and has a log entry under reference R1. Its
        // last_transfer_date, 2026-12-01, is the date the reposts are expected to carry.
        sql(TRANSFER_TYPE + "('T1', 'X', 'tax', '1001', '1002', 'MN', '2027-01-01', '2026-12-01', 'Y')",
                ACCT + "('01', 'CNY', '1001', 100, '1', '99', 'C1')",
                "INSERT INTO gl_transfer_log (seq_no, reference) VALUES ('T1', 'R1')");
        assertEquals(200, runStep("taxTransferStep").getStatusCodeValue());
        // Both legs reuse reference R1 and date 2026-12-01, and the log row is consumed.
        assertEquals(2, count("gl_post", "reference = 'R1' AND amount = 100 AND post_date = '2026-12-01'"));
        assertEquals(0, count("gl_transfer_log", "1 = 1"));
    }

    @ParameterizedTest
    @ValueSource(strings = {"baseCcyUpStep", "foreignCcyUpSegStep"})
    void branchTransferStepsMoveTheBalancesToTheTaxReportBranch(String step) {
        String className = Character.toUpperCase(step.charAt(0)) + step.substring(1);
        // gl_code and target_gl_code are NULL; the subjects come from gl_transfer_def instead.
        sql(TRANSFER_TYPE + "('T1', '" + className + "', 'up', NULL, NULL, 'MN', '2026-12-31', NULL, NULL)",
                "INSERT INTO gl_transfer_def (seq_no, out_branch, out_subject_code, in_branch, in_subject_code) VALUES"
                        + " ('T1', 'BRANCH', '1001', 'TAXRPTBRANCH', '1002')",
                ACCT + "('01', 'CNY', '1001', 100, '1', '99', 'C1')");
        assertEquals(200, runStep(step, "keyField", "branch").getStatusCodeValue());
        assertEquals(1, count("gl_post", "branch = '01' AND gl_code = '1001' AND cr_dr_ind = 'C' AND amount = 100"));
        // client_no IC00 is branch 00's internal client, not that of the branch the balance came
        // from.
        assertEquals(1, count("gl_post", "branch = '00' AND gl_code = '1002' AND cr_dr_ind = 'D' AND amount = 100 AND client_no = 'IC00'"));
        assertEquals(1, count("gl_transfer_log", "seq_no = 'T1' AND amount = 100"));
        assertEquals(1, count("gl_transfer_type", "next_transfer_date = '2027-01-31' AND last_transfer_date = '2026-12-31'"));
    }

    @ParameterizedTest
    @ValueSource(strings = {"foreignCcyToBase", "foreignCcyToBaseStep"})
    void foreignCcyToBaseStepsTurnForeignIncomeIntoTheBaseCurrency(String step) {
        // The yearly adjust definition was last run on the run date itself. After this run, last
        // takes the old next date (2027-12-31) and next moves one year on.
        sql("INSERT INTO gl_adjust_def (seq_no, last_adjust_date, next_adjust_date, period_freq, fc_adjust_flag)"
                        + " VALUES ('1', '2026-12-31', '2027-12-31', 'YR', 'Y')",
                "INSERT INTO gl_subject (subject_code, bspl_type) VALUES ('6001', 'I')",
                ACCT + "('01', 'USD', '6001', -100, '1', '99', 'C1')",
                "INSERT INTO gl_ccy_adjust_table (ccy, adjust_ccy, rate_type, subject_code) VALUES ('USD', 'CNY', 'M', '3999')",
                "INSERT INTO gl_irl_exchange_type (rate_type, hbd_flag) VALUES ('M', 'N')");
        assertEquals(200, runStep(step).getStatusCodeValue());
        // Four RE posts are expected: a USD pair of -100 and a CNY pair of -700, the USD pair
        // being 6001 credit and 3999 debit.
        assertEquals(4, count("gl_post", "source_type = 'RE' AND company = 'C1'"));
        assertEquals(2, count("gl_post", "ccy = 'CNY' AND amount = -700"));
        assertEquals(2, count("gl_post", "ccy = 'USD' AND amount = -100 AND CONCAT(gl_code, cr_dr_ind) IN ('6001C', '3999D')"));
        assertEquals(1, count("gl_adjust_def", "last_adjust_date = '2027-12-31' AND next_adjust_date = '2028-12-31'"));
        // Rewinding last_adjust_date makes the definition due again; with the rates deleted the
        // step fails with SERVICE0021.
        sql("UPDATE gl_adjust_def SET last_adjust_date = '2026-12-31'", "DELETE FROM gl_irl_ccy_rate");
        assertTrue(runStepError(step).startsWith("SERVICE0021"));
    }

    @Test
    void foreignCcyToBasePostsTheCounterLegsOfAForeignAdjustCurrencyInTheBaseCurrencyAndPeriod() {
        // Here the base currency is HKD and the adjust currency is EUR at rate 8, so the base and
        // the adjust currency differ.
        sql("UPDATE gl_system SET base_ccy = 'HKD'",
                "INSERT INTO gl_adjust_def (seq_no, last_adjust_date, next_adjust_date, period_freq, fc_adjust_flag)"
                        + " VALUES ('1', '2026-12-31', '2027-12-31', 'YR', 'Y')",
                "INSERT INTO gl_subject (subject_code, bspl_type) VALUES ('6001', 'I')",
                ACCT + "('01', 'USD', '6001', -100, '1', '99', 'C1')",
                "INSERT INTO gl_ccy_adjust_table (ccy, adjust_ccy, rate_type, subject_code) VALUES ('USD', 'EUR', 'M', '3999')",
                "INSERT INTO gl_irl_exchange_type (rate_type, hbd_flag) VALUES ('M', 'N')",
                "INSERT INTO gl_irl_ccy_rate (branch, ccy, rate_type, effect_date, middle_rate) VALUES ('00', 'EUR', 'M', '2026-11-01', 8)",
                "INSERT INTO gl_currency_seqno_def (ccy, seq_no) VALUES ('EUR', '3')");
        assertEquals(200, runStep("foreignCcyToBase").getStatusCodeValue());
        // The HKD legs on 3999 carry -700, which matches -100 at the USD rate of 7 rather than the
        // EUR rate, and they fall in period 202612.
        assertEquals(2, count("gl_post", "ccy = 'HKD' AND amount = -700 AND gl_code = '3999' AND period_no = '202612'"));
    }

    @Test
    void genAddAccrPostStepPostsTheConsumptionTaxAndTheSurtax() {
        // ADT1 accrues a 0.07 surtax monthly (ML) and is due on the run date. Row 6011 taxes 6011
        // income with consumption tax at 0.05.
        sql(RATE_DEFINE + "('ADT1', 'ADT', 0.07, '2221', 'CJS', 'ML', '2026-11-30', '2026-12-31', '6403', '2241'),"
                        + " ('6011', 'COT', 0.05, NULL, NULL, NULL, NULL, NULL, '6402', '2242')",
                "INSERT INTO gl_post (index_id, branch, gl_code, cr_dr_ind, amount, post_date) VALUES (1, '01', '6011', 'C', 1000, '2026-12-15')",
                "INSERT INTO bs_gl_tax_post (index_id, branch, ccy, amount, tax_amt, post_date) VALUES (1, '01', 'CNY', 1060, 60, '2026-12-10')");
        assertEquals(200, runStep("genAddAccrPostStep").getStatusCodeValue());
        // The consumption tax is debited to the tax_exp_gl_code 6402 with the branch's internal
        // client.
        assertEquals(1, count("gl_post", "gl_code = '6402' AND cr_dr_ind = 'D' AND amount = 50 AND client_no = 'IC01'"));
        // The surtax base is VAT plus consumption tax, 60 + 50 = 110, and 110 × 0.07 = 7.70 is
        // credited to payable subject 2241.
        assertEquals(1, count("gl_post", "gl_code = '2241' AND cr_dr_ind = 'C' AND amount = 7.70 AND source_type = 'ADT'"));
        assertEquals(1, count("gl_vat_calc_hist", "amount_vat = 60 AND gjs_sale_amount = 1000 AND amount_cot = 50"));
        assertEquals(1, count("gl_adt_accr_hist", "base_amount = 110 AND amount_adt = 7.70"));
        // The surtax schedule rolls one month, from 2026-12-31 to 2027-01-31.
        assertEquals(1, count("gl_tax_rate_define", "gl_code = 'ADT1' AND surtax_last_accr_date = '2026-12-31'"
                + " AND surtax_next_accr_date = '2027-01-31'"));
    }

    @Test
    void genAddAccrPostIncrementStepRedoesTheSurtaxOfTheLastAccrualDate() {
        // The last accrual date is 2026-11-30. There is one VAT post of 60 from that month and a 3
        // surtax debit already posted on that day.
        sql(RATE_DEFINE + "('ADT1', 'ADT', 0.07, '2221', 'CJS', 'ML', '2026-11-30', '2026-12-31', '6403', '2241')",
                "INSERT INTO bs_gl_tax_post (index_id, branch, ccy, amount, tax_amt, post_date) VALUES (1, '01', 'CNY', 1060, 60, '2026-11-15')",
                "INSERT INTO gl_post_hist (index_id, branch, ccy, gl_code, cr_dr_ind, amount, post_date, source_type, reversal)"
                        + " VALUES (9, '01', 'CNY', '6403', 'D', 3, '2026-11-30', 'ADT', 'N')");
        // 20261129 is not the last accrual date, so the step fails with SERVICE0023; 20261130
        // matches it.
        assertTrue(runStepError("genAddAccrPostIncrementStep", "online.batch.attrparam", "20261129").startsWith("SERVICE0023"));
        assertEquals(200, runStep("genAddAccrPostIncrementStep", "online.batch.attrparam", "20261130").getStatusCodeValue());
        // The earlier 3 debit is reversed as -3 in gl_post and its history row is marked R.
        assertEquals(1, count("gl_post", "gl_code = '6403' AND amount = -3 AND reversal = 'Y'"));
        assertEquals(1, count("gl_post_hist", "reversal = 'R'"));
        // The redone surtax has only VAT in its base: 60 × 0.07 = 4.20, dated back to 2026-11-30.
        assertEquals(1, count("gl_post", "gl_code = '2241' AND amount = 4.20 AND post_date = '2026-11-30'"));
        assertEquals(1, count("gl_adt_accr_hist", "post_date = '2026-11-30' AND amount_adt = 4.20"));
    }

    @ParameterizedTest
    @ValueSource(strings = {"genAddAcctPostCZStep", "genAddAcctPostSxStep"})
    void genAddAcctPostStepsAccrueTheSurtaxOnTheTaxBalances(String step) {
        // tax_rate is NULL, so the rate has to come from gl_tax_rate_info for type CJS. Tax
        // subject 2221 holds a credit of 1000.
        sql(RATE_DEFINE + "('ADT1', 'ADT', NULL, '2221', 'CJS', 'ML', '2026-11-30', '2026-12-31', '6403', '2241')",
                ACCT + "('01', 'CNY', '2221', -1000, '1', '99', 'C1')");
        // Without a gl_tax_rate_info row for CJS the step fails with an ONLINE0 code.
        assertTrue(runStepError(step, "keyField", "branch").startsWith("ONLINE0"));
        sql("INSERT INTO gl_tax_rate_info (tax_rate_type, tax_rate) VALUES ('CJS', 0.07)");
        assertEquals(200, runStep(step, "keyField", "branch").getStatusCodeValue());
        // The surtax is 1000 × 0.07 = 70: debited to expense 6403 and credited to payable 2241.
        assertEquals(1, count("gl_post", "gl_code = '6403' AND cr_dr_ind = 'D' AND amount = 70"));
        assertEquals(1, count("gl_post", "gl_code = '2241' AND cr_dr_ind = 'C' AND amount = 70"));
        assertEquals(1, count("gl_tax_rate_define", "surtax_last_accr_date = '2026-12-31' AND surtax_next_accr_date = '2027-01-31'"));
    }

    @Test
    void genAddAcctPostSxStepRollsOnlyTheScheduleOfTheSurtax() {
        // The 6011 row has a surtax schedule under rate type XFS, for which no gl_tax_rate_info
        // row exists.
        sql(RATE_DEFINE + "('ADT1', 'ADT', NULL, '2221', 'CJS', 'ML', '2026-11-30', '2026-12-31', '6403', '2241'),"
                        + " ('6011', 'COT', NULL, NULL, 'XFS', 'ML', '2026-11-30', '2026-12-31', '6402', '2242')",
                "INSERT INTO gl_tax_rate_info (tax_rate_type, tax_rate) VALUES ('CJS', 0.07)");
        assertEquals(200, runStep("genAddAcctPostSxStep", "keyField", "branch").getStatusCodeValue());
        // The 6011 row keeps its next date of 2026-12-31, so the step leaves its schedule alone.
        assertEquals(1, count("gl_tax_rate_define", "gl_code = '6011' AND surtax_next_accr_date = '2026-12-31'"));
    }

    @Test
    void genMulConvertStepPostsTheUnbalancedDifferenceOfABusinessUnit() {
        // BU1 has a single 100 debit in its own currency and nothing to balance it.
        sql("INSERT INTO gl_business_unit (business_unit, business_class, base_ccy) VALUES ('BU1', 'CBU', 'CNY')",
                "INSERT INTO mul_gl_post (index_id, business_unit, branch, ccy, gl_code, cr_dr_ind, amount, post_date)"
                        + " VALUES (900001, 'BU1', '01', 'CNY', '1001', 'D', 100, '2026-12-31')");
        assertEquals(200, runStep("genMulConvertStep").getStatusCodeValue());
        // The missing side is posted to reduce_diff_code 3901 as a 100 credit, and the new row is
        // given an index_id.
        assertEquals(1, count("mul_gl_post", "gl_code = '3901' AND cr_dr_ind = 'C' AND amount = 100 AND index_id IS NOT NULL"));
    }

    @Test
    void genMulGlRevalStepRevaluesTheMultiLayerAccountsOfTheDueUnits() {
        // BU1 is due for revaluation on the run date. BU2 is not due until 2027-01-31 and must be
        // left untouched.
        sql("INSERT INTO gl_business_unit (business_unit, business_class, base_ccy, next_revalue_date, revalue_freq, revalue_rate_type)"
                        + " VALUES ('BU1', 'CBU', 'CNY', '2026-12-31', 'MN', 'M'), ('BU2', 'CBU', 'CNY', '2027-01-31', 'MN', 'M')",
                "INSERT INTO gl_business_unit_info (business_unit, source_ccy) VALUES ('BU1', 'USD')",
                "INSERT INTO gl_subject (subject_code, bspl_type, item_segregation) VALUES ('1001', 'A', 'I')",
                ACCT + "('01', 'USD', '1001', 100, '1', '99', 'C1')",
                "INSERT INTO mul_gl_acct (internal_key, business_unit, branch, ccy, gl_code, seq_no, company, profit_center, actual_bal)"
                        + " VALUES (1, 'BU1', '01', 'USD', '1001', '1', 'C1', '99', 600)");
        assertEquals(200, runStep("genMulGlRevalStep", "keyField", "branch").getStatusCodeValue());
        // The 100 is debited to 1001 in CNY and offset by -100 on 3901.
        assertEquals(1, count("mul_gl_post_group", "gl_code = '1001' AND ccy = 'CNY' AND amount = 100 AND dr_tran_amt = 100"));
        assertEquals(1, count("mul_gl_post_group", "gl_code = '3901' AND amount = -100 AND cr_tran_amt = 100"));
        assertEquals(1, count("gl_business_unit", "last_revalue_date = '2026-12-31' AND next_revalue_date = '2027-01-31'"));
        assertEquals(1, count("gl_business_unit", "business_unit = 'BU2' AND last_revalue_date IS NULL AND next_revalue_date = '2027-01-31'"));
    }

    @Test
    void genReValueStepRevaluesTheForeignBalancesOneByOneAndBySum() {
        // The two rows differ in calculate_type: 1001 uses 'O' and 1002 uses 'S', matching the
        // one-by-one and by-sum paths in the test name.
        String ctrl = "INSERT INTO gl_ccy_ctrl_acct_tbl (gl_code, ccy, calculate_type, gl_code_loss, gl_code_profit, last_revalue_date,"
                + " next_revalue_date, rate_type, revalue_freq, year_end_reversal) VALUES ";
        sql(ctrl + "('1001', 'CNY', 'O', '6061', '6062', '2026-11-30', '2026-12-31', 'M', 'MN', 'N'),"
                        + " ('1002', 'CNY', 'S', '6061', '6062', '2026-11-30', '2026-12-31', 'M', 'MN', 'N')",
                ACCT + "('01', 'USD', '1001', 100, '1', '99', 'C1'), ('01', 'CNY', '1001', -690, '2', '99', 'C1')",
                "INSERT INTO gl_acct (branch, ccy, gl_code, actual_bal, system_id, company) VALUES ('01', 'USD', '1002', 100, 'GL', 'C1'),"
                        + " ('01', 'CNY', '1002', -690, 'GL', 'C1')",
                "INSERT INTO gl_busi_param (param_id, flat_type) VALUES ('1', '3')");
        assertEquals(200, runStep("genReValueStep").getStatusCodeValue());
        // The one-by-one result is a 10 debit on loss subject 6061, with a reference beginning
        // with the branch 01.
        assertEquals(1, count("gl_post", "gl_code = '6061' AND cr_dr_ind = 'D' AND amount = 10 AND reference LIKE '01%'"));
        // The offsetting 10 credit on 1001 carries seq_no 2, which is the seq_no of the CNY
        // account.
        assertEquals(1, count("gl_post", "gl_code = '1001' AND cr_dr_ind = 'C' AND amount = 10 AND seq_no = '2'"));
        assertEquals(1, count("gl_exchange_settlement_detail", "diff_balance = 10 AND revalue_rate = 7 AND reversal_flag = 'Y'"));
        // The by-sum path posts under a reference beginning with GL01, which is the system_id
        // followed by the branch.
        assertEquals(1, count("gl_post", "gl_code = '1002' AND cr_dr_ind = 'C' AND amount = 10 AND reference LIKE 'GL01%'"));
        assertEquals(1, count("gl_foreign_revalue_detail", "diff_balance = 10 AND dr_revalue_balance = 700"));
        assertEquals(2, count("gl_foreign_calculate_detail", "subject_code = '1002'"));
        // Both control rows roll monthly, whichever calculate_type they use.
        assertEquals(2, count("gl_ccy_ctrl_acct_tbl", "last_revalue_date = '2026-12-31' AND next_revalue_date = '2027-01-31'"));
    }

    @Test
    void genRevalPostStepReversesTheEntriesOfTheReversedReference() {
        String tranHist = "INSERT INTO bs_gl_tran_hist (index_id, gl_seq_no, system_id, tran_date, reference, post_flag, reversal) VALUES ";
        // Transaction R1 is flagged as a reversal (R) but not yet posted (post_flag N). It has two
        // original legs of 100 in bs_gl_post.
        sql(tranHist + "(1, 'S1', 'RB', '2026-12-31', 'R1', 'N', 'R')",
                "INSERT INTO bs_gl_post (index_id, reference, branch, ccy, gl_code, cr_dr_ind, amount, reversal) VALUES"
                        + " (900001, 'R1', '01', 'CNY', '1001', 'D', 100, 'N'), (900002, 'R1', '01', 'CNY', '2001', 'C', 100, 'N')");
        assertEquals(200, runStep("genRevalPostStep", "keyField", "index_id").getStatusCodeValue());
        // Each leg is re-posted at -100 with reversal 'Y' on the run date, and the transaction's
        // post_flag becomes S.
        assertEquals(2, count("bs_gl_post", "reference = 'R1' AND reversal = 'Y' AND amount = -100 AND post_date = '2026-12-31'"));
        assertEquals(1, count("bs_gl_tran_hist", "post_flag = 'S'"));
        // R9 is a reversal with no entries in bs_gl_post, so the same step now fails with
        // SERVICE0010.
        sql(tranHist + "(2, 'S2', 'RB', '2026-12-31', 'R9', 'N', 'R')");
        assertTrue(runStepError("genRevalPostStep", "keyField", "index_id").startsWith("SERVICE0010"));
    }

    @Test
    void reserveStepsCalculateAndPostTheRequiredReserve() {
        sql("INSERT INTO gl_reserve_define (reserve_type, ccy, base_gl_code, reserve_rate, reserve_gl_code, settle_gl_code)"
                        + " VALUES ('R1', 'CNY', '2011', 0.1, '1003', '1002')",
                ACCT + "('01', 'CNY', '2011', -1000, '1', '99', 'C1')");
        // Calculation and posting are separate steps. The calc row is written with status N and
        // only turns P once reserveAccountingStep has posted it.
        assertEquals(200, runStep("glReservePayStep").getStatusCodeValue());
        assertEquals(1, count("gl_reserve_calc", "branch = '01' AND base_amt = 1000 AND reserve_amt = 100 AND status = 'N'"));
        assertEquals(200, runStep("reserveAccountingStep").getStatusCodeValue());
        assertEquals(1, count("gl_post", "gl_code = '1003' AND cr_dr_ind = 'D' AND amount = 100"));
        assertEquals(1, count("gl_post", "gl_code = '1002' AND cr_dr_ind = 'C' AND amount = 100"));
        assertEquals(1, count("gl_reserve_calc", "status = 'P'"));
    }

    @Test
    void glTaxExchangePostStepExchangesTheForeignTaxBalances() {
        sql("INSERT INTO gl_tax_exchange_param (rate_type, effect_flag, exchange_freq, gl_code, gl_exchange_code, last_exchange_date,"
                        + " next_exchange_date) VALUES ('M', 'Y', 'ML', '2221', '6999', '2026-11-30', '2026-12-31')",
                "INSERT INTO gl_fm_currency (ccy, deci_places) VALUES ('USD', '2'), ('CNY', '2')",
                ACCT + "('01', 'USD', '2221', -100, '1', '99', 'C1')");
        assertEquals(200, runStep("glTaxExchangePostStep").getStatusCodeValue());
        assertEquals(1, count("gl_tax_exchange_hist", "base_amt = -100 AND base_equiv_amt = 700 AND ccy_rate = 7"));
        // The USD credit of -100 on 2221 is cleared by a 100 debit, and its 700 CNY equivalent is
        // debited to 6999.
        assertEquals(1, count("gl_post", "gl_code = '2221' AND ccy = 'USD' AND cr_dr_ind = 'D' AND amount = 100"));
        assertEquals(1, count("gl_post", "gl_code = '6999' AND ccy = 'CNY' AND cr_dr_ind = 'D' AND amount = 700 AND seq_no = '2'"));
        // Four posts carry IC01, which points to two legs per currency.
        assertEquals(4, count("gl_post", "client_no = 'IC01'"));
        // exchange_deal_type is compared with a fixed literal that the step writes for this
        // exchange.
        assertEquals(1, count("gl_exchange_tran_info", "exchange_deal_type = '结汇' AND base_equiv = 700"));
        assertEquals(1, count("gl_exchange_tran", "tran_type = 'VATEXC'"));
        assertEquals(1, count("gl_tax_exchange_param", "last_exchange_date = '2026-12-31' AND next_exchange_date = '2027-01-31'"));
    }

    @Test
    void internalFlatPlateComfirmStepMovesTheInternalPositionToTheExposureSubject() {
        // The EUR parameter has no account behind it. Only the USD base subject 1230 holds a
        // balance, 50.
        sql("INSERT INTO gl_flat_plate_param (ccy, gl_code, settle_gl_code, flat_base_gl_code) VALUES ('EUR', '1291', '1292', '1299'),"
                        + " ('USD', '1231', '1232', '1230')",
                ACCT + "('01', 'USD', '1230', 50, '1', '99', 'C1')");
        assertEquals(200, runStep("internalFlatPlateComfirmStep").getStatusCodeValue());
        // The 50 leaves 1230 as a credit and lands on the USD exposure subject 1231 as a debit,
        // logged as an INNER flat trade.
        assertEquals(1, count("gl_post", "gl_code = '1230' AND cr_dr_ind = 'C' AND amount = 50"));
        assertEquals(1, count("gl_post", "gl_code = '1231' AND cr_dr_ind = 'D' AND amount = 50"));
        assertEquals(1, count("gl_flat_plate_tran", "flat_type = 'INNER' AND amount = 50"));
    }

    @Test
    void simpleTaxInComeTransferStepTransfersOutTheInputTaxOfTheSimpleTaxShare() {
        sql("INSERT INTO gl_tax_free_define (gl_tax_free_no, calc_freq, next_calc_date, unmana_invat_glcode, outmana_tax_free_glcode,"
                        + " unserv_invat_glcode, outserv_tax_free_glcode, out_payable_surtax_glcode)"
                        + " VALUES ('F1', 'MN', '2026-12-31', '6601', '6602', '6603', '6604', '2221')",
                "INSERT INTO gl_subject (subject_code, balance_way, range_no) VALUES ('6001', 'C', 'MXI'), ('6051', 'C', 'YSI'),"
                        + " ('6602', 'D', NULL), ('6604', 'D', NULL)",
                ACCT + "('01', 'CNY', '6001', -300, '1', '99', 'C1'), ('01', 'CNY', '6051', -100, '1', '99', 'C1')",
                "INSERT INTO gl_period (month, account_check_out, period_no) VALUES ('12', 'N', 'M12')",
                "INSERT INTO gl_fm_branch (branch, accounting_branch_flag, internal_client, company, tax_rpt_branch)"
                        + " VALUES ('10', 'Y', 'IC10', 'C1', '10')",
                "INSERT INTO gl_month_base_sum (branch, ccy, gl_code, profit_center, company, system_id, period_no, year, net_amt_dr)"
                        + " VALUES ('00', 'CNY', '6601', '99', 'C1', 'GL', 'M12', '2026', 200)");
        assertEquals(200, runStep("simpleTaxInComeTransferStep").getStatusCodeValue());
        // The expected 150 equals the 200 of input tax scaled by 6001's share of the income, 300
        // out of 400. It is debited to 6602 at branch 00.
        assertEquals(1, count("gl_post", "branch = '00' AND gl_code = '6602' AND cr_dr_ind = 'D' AND amount = 150 AND period_no = 'M12'"));
        assertEquals(1, count("gl_post", "gl_code = '2221' AND cr_dr_ind = 'C' AND amount = 150 AND company = 'C1'"));
        // The monthly calc date rolls from 2026-12-31 to 2027-01-31.
        assertEquals(1, count("gl_tax_free_define", "next_calc_date = '2027-01-31'"));
    }

    @Test
    void vatFinAdjustStepRecordsTheQuarterFinancialTradeOfTheTaxReportBranches() {
        sql("INSERT INTO gl_tax_define (gl_code, tax_gl_code) VALUES ('6111', '2221')",
                "INSERT INTO gl_income_tax_hist (tran_date, branch, ccy, gl_code, tax_gl_code, income_amt, tax_amt) VALUES"
                        + " ('2026-11-15', '01', 'CNY', '6111', '2221', -100, -6), ('2026-09-15', '01', 'CNY', '6111', '2221', 50, 3)");
        assertEquals(200, runStep("vatFinAdjustStep").getStatusCodeValue());
        // Only the Q4 row is recorded: under declare_no 2026-Q4, at tax report branch 00, with the
        // income amount -100.
        assertEquals(1, count("gl_tax_adjust_statistics", "declare_no = '2026-Q4' AND tax_rpt_branch = '00' AND ep_deductible = -100"));
        assertEquals(1, count("gl_tax_adjust_statistics", "1 = 1"));
    }

    @Test
    void vatMonthStepMovesTheOutputTaxToTheTaxReportBranch() {
        // The -60 credit on output tax subject 2221 at branch 01 is what gets moved.
        sql("INSERT INTO gl_tax_rate_define (gl_code, tax_rate, tax_gl_code) VALUES ('6011', 0.06, '2221')",
                ACCT + "('01', 'CNY', '2221', -60, '1', '99', 'C1')");
        assertEquals(200, runStep("vatMonthStep", "keyField", "branch").getStatusCodeValue());
        // The balance is cleared at 01 by a 60 debit and rebuilt at tax report branch 00 by a 60
        // credit carrying IC00.
        assertEquals(1, count("gl_post", "branch = '01' AND gl_code = '2221' AND cr_dr_ind = 'D' AND amount = 60"));
        assertEquals(1, count("gl_post", "branch = '00' AND gl_code = '2221' AND cr_dr_ind = 'C' AND amount = 60 AND client_no = 'IC00'"));
    }

    @Test
    void vatSalesStatisticsStepsRecordTheMonthSalesAndTheirSums() {
        // The VAT report rate type is M, so the USD sale is converted at 7: 106 × 7 = 742 and 6 ×
        // 7 = 42.
        sql("INSERT INTO gl_tax_exchange_param (rate_type, effect_flag, vat_report_rate_type) VALUES ('M', 'N', 'M')",
                "INSERT INTO bs_gl_tax_post (index_id, branch, ccy, amount, tax_amt, post_date) VALUES (1, '01', 'USD', 106, 6, '2026-12-10')");
        // The detail step writes month 202612 with type D, for branch 01 in the original currency,
        // with both base amounts.
        assertEquals(200, runStep("vatSalesStatisticsStep", "keyField", "branch").getStatusCodeValue());
        assertEquals(1, count("gl_tax_sales_statistics", "stat_month = '202612' AND stat_type = 'D' AND branch = '01' AND ccy = 'USD'"
                + " AND base_sales_amt = 742 AND base_tax_amt = 42"));
        // The sum step rolls the detail up to type S at tax report branch 00 in CNY, giving sales
        // of 742.
        assertEquals(200, runStep("vatSalesStatisticsSumStep").getStatusCodeValue());
        assertEquals(1, count("gl_tax_sales_statistics", "stat_type = 'S' AND branch = '00' AND ccy = 'CNY' AND sales_amt = 742"));
    }
}

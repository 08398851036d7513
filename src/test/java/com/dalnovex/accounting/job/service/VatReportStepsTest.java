/*
 * Exercises the VAT report batch steps by seeding tables through the shared sql helper, running
 * each step with runStep or runStepError, and counting rows in gl_rpt_draft_header. The setup
 * clears every table the tests touch, then fixes base currency CNY, company C1, the two branches,
 * the levy parameters and the vat10 report definition, so each test sees only its own rows. Most
 * tests insert draft rows directly with the DRAFT prefix, which lets a later step be checked
 * without running the earlier ones.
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
 * VAT report steps on run date 2026-12-16 (base currency CNY, company C1): output tax drafts and declaration, the public
 * construction levy report and the VAT share. Accounting branches 01 and 02; levy rate 7%.
 */
class VatReportStepsTest extends BatchTestSupport {

    private static final String DRAFT = "INSERT INTO gl_rpt_draft_header (rpt_id, rpt_date, draft_type, branch, ccy, amount, tax_amt) VALUES ";
    private static final String TAX_POST = "INSERT INTO bs_gl_tax_post (index_id, branch, ccy, cr_dr_ind, amount, tax_rate, tax_amt, post_date) VALUES ";

    @BeforeEach
    void data() {
        systemDates("2026-12-15", "2026-12-16", "2026-12-17");
        sql("UPDATE gl_system SET base_ccy = 'CNY', company = 'C1'");
        // Clearing these tables first is what makes the "1 = 1" counts exact totals rather than
        // lower bounds.
        for (String table : new String[]{"gl_rpt_draft_header", "gl_rpt_define", "gl_fm_currency", "gl_irl_ccy_rate", "bs_gl_tax_post",
                "gl_fm_branch", "gl_parameter", "gl_acct", "gl_company"}) {
            sql("DELETE FROM " + table);
        }
        // Branch 02 belongs to company C2, which the share test reads back as a separate COMPANY
        // row; vatCmptRate is the 7% levy rate and vatCmptGlCode names the subject whose booked
        // balance the ACCT step takes.
        sql("INSERT INTO gl_fm_branch (branch, accounting_branch_flag, company) VALUES ('01', 'Y', 'C1'), ('02', 'Y', 'C2')",
                "INSERT INTO gl_parameter (param_key, param_value) VALUES ('vatCmptRate', '0.07'), ('vatCmptGlCode', '2221')",
                "INSERT INTO gl_rpt_define (report_id, report_name) VALUES ('vat10', 'output tax')");
    }

    @Test
    void outputTaxDraftStepsSumTheMonthsTaxPostsByBranchAndCurrency() {
        // Only the three posts dated in December count. For branch 01 CNY the credit 106 less the
        // debit 53 leaves 53 gross and the tax 6 less 3 leaves 3, so the OFF row carries the net
        // 53 - 3 = 50; branch 02 USD gives 10.6 - 0.6 = 10 with tax 0.6.
        sql("INSERT INTO gl_fm_currency (ccy) VALUES ('CNY'), ('USD'), ('EUR')",
                "INSERT INTO gl_irl_ccy_rate (branch, ccy, rate_type, effect_date, middle_rate) VALUES ('01', 'USD', 'M', '2026-12-01', 7.1)",
                TAX_POST + "(1, '01', 'CNY', 'C', 106, 0.06, 6, '2026-12-10'), (2, '01', 'CNY', 'D', 53, 0.06, 3, '2026-12-16'),"
                        + " (3, '02', 'USD', 'C', 10.6, 0.06, 0.6, '2026-12-01'), (4, '01', 'CNY', 'C', 106, 0.06, 6, '2026-11-30')");
        runStep("glOutputTaxDeclareFirstStep", "keyField", "ccy");
        assertEquals(1, count("gl_rpt_draft_header", "draft_type = 'OFF' AND branch = '01' AND ccy = 'CNY' AND amount = 50 AND tax_amt = 3"));
        assertEquals(1, count("gl_rpt_draft_header", "draft_type = 'OFF' AND branch = '02' AND ccy = 'USD' AND amount = 10 AND tax_amt = 0.6"));
        // The second step converts the USD draft at middle rate 7.1: 10 × 7.1 = 71 and 0.6 × 7.1 =
        // 4.26, written as a BASE row.
        runStep("glOutputTaxDeclareSecondStep", "keyField", "ccy");
        assertEquals(1, count("gl_rpt_draft_header", "draft_type = 'BASE' AND branch = '02' AND ccy = 'USD' AND amount = 71 AND tax_amt = 4.26"));
        // Four vat10 rows on the run date in total, the two OFF rows included.
        assertEquals(4, count("gl_rpt_draft_header", "rpt_id = 'vat10' AND rpt_date = '2026-12-16'"));
    }

    @Test
    void outputTaxDeclareStepsWriteTheDetailAndTheTotalOfTheBaseDrafts() {
        // Two BASE rows and one OFF row; the third step is expected to make DETAIL rows from the
        // BASE rows alone, since only two DETAIL rows result.
        sql(DRAFT + "('vat10', '2026-12-16', 'BASE', '01', 'CNY', 50, 3), ('vat10', '2026-12-16', 'BASE', '02', 'USD', 71, 4.26),"
                + " ('vat10', '2026-12-16', 'OFF', '02', 'USD', 10, 0.6)");
        runStep("glOutputTaxDeclareThirdStep", "keyField", "branch");
        assertEquals(1, count("gl_rpt_draft_header", "draft_type = 'DETAIL' AND branch = '02' AND ccy = 'USD' AND tax_amt = 4.26"));
        assertEquals(2, count("gl_rpt_draft_header", "draft_type = 'DETAIL'"));
        // Running the fourth step twice still leaves one SUM row, so a rerun does not add a second
        // total; the total is 50 + 71 = 121 with tax 3 + 4.26 = 7.26 under branch ALL in CNY.
        runStep("glOutputTaxDeclareFourthStep", "keyField", "branch");
        runStep("glOutputTaxDeclareFourthStep", "keyField", "branch");
        assertEquals(1, count("gl_rpt_draft_header", "draft_type = 'SUM' AND branch = 'ALL' AND ccy = 'CNY' AND amount = 121 AND tax_amt = 7.26"));
    }

    @Test
    void outputTaxStepsFailWithoutTheReportDefinitionOrAnExchangeRate() {
        sql("INSERT INTO gl_fm_currency (ccy) VALUES ('USD')", TAX_POST + "(1, '02', 'USD', 'C', 10.6, 0.06, 0.6, '2026-12-01')");
        // With a USD post but no USD rate the conversion step fails with SERVICE0030; after the
        // vat10 definition is removed the first step fails with VAT0001.
        assertTrue(runStepError("glOutputTaxDeclareSecondStep", "keyField", "ccy").startsWith("SERVICE0030"));
        sql("DELETE FROM gl_rpt_define");
        assertTrue(runStepError("glOutputTaxDeclareFirstStep", "keyField", "ccy").startsWith("VAT0001"));
    }

    @ParameterizedTest
    @ValueSource(strings = {"vatCmptDataFirstStep", "vatCmptDataFirstStepSX"})
    void levyFirstLineStepsLevyTheDeclaredOutputTaxOfEachBranch(String step) {
        // Both step variants must give the same result: the levy base is the sum of branch 01's
        // DETAIL tax amounts, 60 + 40 = 100, and the levy is 100 × 0.07 = 7; branch 02 has no
        // DETAIL row and gets no levy row.
        sql(DRAFT + "('vat10', '2026-12-16', 'DETAIL', '01', 'CNY', 1000, 60), ('vat10', '2026-12-16', 'DETAIL', '01', 'USD', 500, 40)");
        runStep(step, "keyField", "branch");
        assertEquals(1, count("gl_rpt_draft_header", "rpt_id = 'vatCmpt' AND draft_type = 'GL' AND branch = '01' AND amount = 100 AND tax_amt = 7"));
        assertEquals(0, count("gl_rpt_draft_header", "rpt_id = 'vatCmpt' AND branch = '02'"));
        // Without the levy parameters the step fails with SERVICE0007.
        sql("DELETE FROM gl_parameter");
        assertTrue(runStepError(step, "keyField", "branch").startsWith("SERVICE0007"));
    }

    @Test
    void levyProjectStepsApplyTheReliefQuotaAndTotalTheLevy() {
        sql(DRAFT + "('vatCmpt', '2026-12-16', 'GL', '01', 'CNY', 100, 7), ('vatCmpt', '2026-12-16', 'GL', '02', 'CNY', 50, 3.5),"
                + " ('vatRedt', '2026-12-16', 'DETAIL', '01', 'CNY', 200, 14)");
        // The relief quota of 14 from the vatRedt row covers branch 01's whole levy of 7, so its
        // DETAIL row records 7 relieved and 0 left to pay; branch 02 has no quota, so 0 is
        // relieved and 3.5 remains.
        runStep("vatCmptDataSecondStep", "keyField", "branch");
        assertEquals(1, count("gl_rpt_draft_header", "draft_type = 'DETAIL' AND branch = '01' AND amount = 7 AND tax_amt = 0"));
        assertEquals(1, count("gl_rpt_draft_header", "draft_type = 'DETAIL' AND branch = '02' AND amount = 0 AND tax_amt = 3.5"));
        // The SUM row totals the GL rows, 100 + 50 = 150 and 7 + 3.5 = 10.5, not the relieved
        // DETAIL amounts.
        runStep("vatCmptDataThirdStep", "keyField", "branch");
        assertEquals(1, count("gl_rpt_draft_header", "draft_type = 'SUM' AND branch = 'ALL' AND amount = 150 AND tax_amt = 10.5"));
    }

    @Test
    void vatRedtDetailDataStepRecordsTheMonthsExemptSalesAndTheirReliefQuota() {
        // Only the zero-rated posts count as exempt sales: credit 300 less debit 100 gives 200,
        // and its relief quota is 200 × 0.07 = 14; the 6% post of 500 adds nothing.
        sql(TAX_POST + "(1, '01', 'CNY', 'C', 300, 0, 0, '2026-12-02'), (2, '01', 'CNY', 'D', 100, 0, 0, '2026-12-16'),"
                + " (3, '01', 'CNY', 'C', 500, 0.06, 28.3, '2026-12-16')");
        runStep("vatRedtDetailDataStep");
        assertEquals(1, count("gl_rpt_draft_header", "rpt_id = 'vatRedt' AND branch = '01' AND amount = 200 AND tax_amt = 14"));
        assertEquals(1, count("gl_rpt_draft_header", "1 = 1"));
    }

    @Test
    void vatCmptDataAcctStepTakesTheBookedLevyOfTheListedSubjects() {
        // Only the account on subject 2221, the vatCmptGlCode parameter, is taken; the balance 9
        // on 2241 is ignored.
        sql("INSERT INTO gl_acct (internal_key, branch, ccy, gl_code, actual_bal) VALUES (1, '01', 'CNY', '2221', 5), (2, '01', 'CNY', '2241', 9)");
        runStep("vatCmptDataAcctStep", "keyField", "branch");
        assertEquals(1, count("gl_rpt_draft_header", "draft_type = 'ACCT' AND branch = '01' AND tax_amt = 5"));
        assertEquals(1, count("gl_rpt_draft_header", "1 = 1"));
    }

    @Test
    void vatShareStepsShareTheTaxesByBranchAndCompanyAndAdjustToTheBookedLevy() {
        // Branch 01 has output tax 100, levy 7 and a booked levy of 5; branch 02, in company C2,
        // has output tax 6.06 and levy 0.42 but no ACCT row.
        sql("INSERT INTO gl_company (company) VALUES ('C1'), ('C2')",
                DRAFT + "('vat10', '2026-12-16', 'DETAIL', '01', 'CNY', 1000, 100), ('vatCmpt', '2026-12-16', 'GL', '01', 'CNY', 100, 7),"
                        + " ('vatCmpt', '2026-12-16', 'ACCT', '01', 'CNY', NULL, 5), ('vat10', '2026-12-16', 'DETAIL', '02', 'CNY', 101, 6.06),"
                        + " ('vatCmpt', '2026-12-16', 'GL', '02', 'CNY', 6.06, 0.42)");
        // The BRANCH row pairs branch 01's output tax 100 with its levy 7 under its company C1.
        runStep("vatShareDataFirstStep", "keyField", "branch");
        assertEquals(1, count("gl_rpt_draft_header", "draft_type = 'BRANCH' AND branch = '01' AND company = 'C1' AND amount = 100 AND tax_amt = 7"));
        // The adjustment is the levy not yet booked: 7 - 5 = 2 for branch 01 with the booked 5 as
        // amount, and the full 0.42 for branch 02, which has nothing booked.
        runStep("vatShareAdjustTaxAcctStep", "keyField", "branch");
        assertEquals(1, count("gl_rpt_draft_header", "draft_type = 'ADJUST' AND branch = '01' AND amount = 5 AND tax_amt = 2"));
        assertEquals(1, count("gl_rpt_draft_header", "draft_type = 'ADJUST' AND branch = '02' AND company = 'C2' AND tax_amt = 0.42"));
        // Keyed by company, the COMPANY rows hold the company code in the branch column and total
        // output tax and levy per company, matching the figures before adjustment.
        runStep("vatShareDataSecondStep", "keyField", "company");
        assertEquals(1, count("gl_rpt_draft_header", "draft_type = 'COMPANY' AND branch = 'C1' AND amount = 100 AND tax_amt = 7"));
        assertEquals(1, count("gl_rpt_draft_header", "draft_type = 'COMPANY' AND branch = 'C2' AND amount = 6.06 AND tax_amt = 0.42"));
    }
}

/*
 * Exercises the VAT price-and-tax split batch: pre-tax steps register a source system's taxable
 * postings in bs_gl_tax_pre_post with status N, process and reversal steps turn those pending rows
 * into GL postings and bs_gl_tax_post records and mark them P, and recovery-interest steps check,
 * import and clear file-fed pending rows. The setup clears the tables involved and defines the tax
 * rates of subjects 6011, 6012 and 7001 and the taxpayer and company of branch 01, which
 * registered and split rows take over. prePosts seeds the pending rows shared by the process and
 * reversal tests.
 */
package com.dalnovex.accounting.job.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalnovex.accounting.job.BatchTestSupport;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * VAT split steps on run date 2026-12-16: subject 6011 is taxed at 6% into output tax subject 2221, subject 6012 is tax free;
 * branch 01 belongs to taxpayer (accounting branch) A01.
 */
class VatSplitStepsTest extends BatchTestSupport {

    /**
     * Column list for pending split rows; reversal 'Y' marks a row that only the reversal steps
     * act on, and data_flag tags rows fed from recovery-interest files.
     */
    private static final String PRE_POST = "INSERT INTO bs_gl_tax_pre_post (index_id, reference, branch, ccy, gl_code, cr_dr_ind, amount, tax_rate,"
            + " post_date, system_id, reversal, taxpayer_code, status, data_flag) VALUES ";
    /**
     * Column list for file check rows, whose end_flag, ok_flag and num the recovery-interest steps
     * read and set.
     */
    private static final String FILE_CHECK = "INSERT INTO bs_file_check (seq_no, system_id, file_type, file_name, end_flag, ok_flag, tran_date)"
            + " VALUES ";

    @BeforeEach
    void data() {
        systemDates("2026-12-15", "2026-12-16", "2026-12-17");
        for (String table : new String[]{"bs_gl_post", "gl_post", "bs_gl_tax_pre_post", "bs_gl_tax_post", "gl_tax_rate_define", "bs_file_check",
                "gl_mult_group_daytime", "gl_fm_branch", "gl_parameter"}) {
            sql("DELETE FROM " + table);
        }
        // 6012 carries a zero rate, so its entries get a tax record with no tax but no GL split
        // legs.
        sql("INSERT INTO gl_tax_rate_define (gl_code, tax_rate, tax_gl_code) VALUES ('6011', 0.06, '2221'), ('6012', 0, '2221'),"
                        + " ('7001', 0.06, '2221')",
                "INSERT INTO gl_fm_branch (branch, accounting_branch, company) VALUES ('01', 'A01', 'C2')");
    }

    @ParameterizedTest
    @CsvSource({"preTaxProcessPostStep, bs_gl_post", "onePreTaxProcessPostStep, bs_gl_post", "preTaxProcessPostHStep, gl_post",
            "onePreTaxProcessPostHStep, gl_post"})
    void preTaxStepsRegisterTheDaysTaxableEntries(String step, String table) {
        // The same rows go into the table the variant reads: R2's subject 1001 has no rate
        // definition and R3 is dated the day before the run date, so only R1 may be registered,
        // with the 6% rate and taxpayer A01 taken from the setup.
        sql("INSERT INTO " + table + " (index_id, reference, system_id, branch, ccy, gl_code, cr_dr_ind, amount, post_date) VALUES"
                + " (1, 'R1', 'RB', '01', 'CNY', '6011', 'C', 106, '2026-12-16'), (2, 'R2', 'RB', '01', 'CNY', '1001', 'D', 106, '2026-12-16'),"
                + " (3, 'R3', 'RB', '01', 'CNY', '6011', 'C', 106, '2026-12-15')");
        assertEquals(200, runStep(step, "keyField", "index_id", "systemId", "RB").getStatusCodeValue());
        assertEquals(1, count("bs_gl_tax_pre_post", "reference = 'R1' AND tax_rate = 0.06 AND taxpayer_code = 'A01' AND status = 'N'"));
        assertEquals(1, count("bs_gl_tax_pre_post", "1 = 1"));
    }

    @Test
    void preTaxStepsWaitForTheSystemsFilesAndSkipEntriesNotToBeSplit() {
        sql("INSERT INTO bs_gl_post (index_id, reference, system_id, branch, ccy, gl_code, cr_dr_ind, amount, post_date, zzx_tax_flag) VALUES"
                        + " (1, 'R1', 'RB', '01', 'CNY', '6011', 'C', 106, '2026-12-16', NULL), (2, 'R2', 'RB', '01', 'CNY', '6011', 'C', 6, '2026-12-16', 'N')",
                FILE_CHECK + "('1', 'RB', 'EOD_POST', 'P', 'N', 'Y', '2026-12-16')");
        // With RB's EOD_POST check row at end flag P, the step is expected to return an empty
        // body.
        assertEquals(0, runStep("preTaxProcessPostStep", "keyField", "index_id", "systemId", "RB").getBody().size());
        // After the flag is set to I, the runs that follow must leave R1 registered exactly once
        // in total, and R2, flagged N in zzx_tax_flag, not at all.
        sql("UPDATE bs_file_check SET end_flag = 'I'");
        assertEquals(0, runStep("onePreTaxProcessPostStep", "keyField", "index_id", "systemId", "RB").getBody().size());
        runStep("preTaxProcessPostStep", "keyField", "index_id", "systemId", "RB");
        assertEquals(1, count("bs_gl_tax_pre_post", "reference = 'R1'"));
        assertEquals(1, count("bs_gl_tax_pre_post", "1 = 1"));
    }

    @Test
    void preTaxProcessLonaOffPostStepRegistersTheOffBalanceInterestEntries() {
        // Only accrual entries of type INT on a listed off-balance subject qualify: R2's subject
        // 6011 is not in OFF_SUBJECT_CODE and R3's event is REV, so R1 alone is registered.
        sql("INSERT INTO gl_parameter (param_key, param_value) VALUES ('TRAN_TYPE', 'INT'), ('EVENT_TYPE', 'ACR'), ('OFF_SUBJECT_CODE', '7001,7002')",
                "INSERT INTO bs_gl_post (index_id, reference, system_id, branch, ccy, gl_code, cr_dr_ind, amount, post_date, tran_type, event_type) VALUES"
                        + " (1, 'R1', 'CL', '01', 'CNY', '7001', 'C', 106, '2026-12-16', 'INT', 'ACR'),"
                        + " (2, 'R2', 'CL', '01', 'CNY', '6011', 'C', 106, '2026-12-16', 'INT', 'ACR'),"
                        + " (3, 'R3', 'CL', '01', 'CNY', '7001', 'C', 106, '2026-12-16', 'INT', 'REV')");
        assertEquals(200, runStep("preTaxProcessLonaOffPostStep", "keyField", "index_id").getStatusCodeValue());
        assertEquals(1, count("bs_gl_tax_pre_post", "reference = 'R1' AND gl_code = '7001' AND status = 'N'"));
        assertEquals(1, count("bs_gl_tax_pre_post", "1 = 1"));
    }

    private void prePosts() {
        // R1 and R2 are pending sales on the taxed and the tax-free subject; R3 is a pending
        // reversal of R1's 106.
        sql(PRE_POST + "(1, 'R1', '01', 'CNY', '6011', 'C', 106, 0.06, '2026-12-16', 'RB', NULL, 'A01', 'N', NULL),"
                + " (2, 'R2', '01', 'CNY', '6012', 'C', 50, 0, '2026-12-16', 'RB', NULL, 'A01', 'N', NULL),"
                + " (3, 'R3', '01', 'CNY', '6011', 'C', -106, 0.06, '2026-12-16', 'RB', 'Y', 'A01', 'N', NULL)");
    }

    @ParameterizedTest
    @CsvSource({"processPostStep, taxpayer_code", "processPostFileStep, taxpayer_code", "oneProcessPostStep, taxpayer_code",
            "taxSegmentProcessStep, index_id"})
    void processStepsSplitThePendingEntriesIntoPriceAndTax(String step, String keyField) {
        // The 106 on 6011 includes 6% tax: 106 / 1.06 = 100, so 6 is moved out by a debit on 6011
        // and a credit on 2221 carrying company C2. The tax-free R2 gets a tax record of 0 but no
        // GL legs, leaving exactly two bs_gl_post rows; R1 and R2 end at status P while the
        // reversal R3 stays pending.
        prePosts();
        assertEquals(200, runStep(step, "keyField", keyField, "systemId", "RB").getStatusCodeValue());
        assertEquals(1, count("bs_gl_post", "gl_code = '6011' AND cr_dr_ind = 'D' AND amount = 6 AND post_date = '2026-12-16' AND status = 'O'"));
        assertEquals(1, count("bs_gl_post", "gl_code = '2221' AND cr_dr_ind = 'C' AND amount = 6 AND zzx_tax_flag = 'N' AND company = 'C2'"));
        assertEquals(2, count("bs_gl_post", "1 = 1"));
        assertEquals(1, count("bs_gl_tax_post", "reference = 'R1' AND tax_gl_code = '2221' AND amount = 106 AND tax_amt = 6"));
        assertEquals(1, count("bs_gl_tax_post", "reference = 'R2' AND tax_amt = 0"));
        assertEquals(2, count("bs_gl_tax_pre_post", "status = 'P' AND reversal IS NULL"));
        assertEquals(1, count("bs_gl_tax_pre_post", "status = 'N' AND reversal = 'Y'"));
        // Only the file variant also writes the two 6 legs into gl_mult_group_daytime.
        assertEquals("processPostFileStep".equals(step) ? 2 : 0, count("gl_mult_group_daytime", "ABS(amount) = 6"));
    }

    @ParameterizedTest
    @CsvSource({"reversalProcessPostStep, index_id", "reversalProcessPostFileStep, index_id", "oneReversalProcessPostStep, taxpayer_code",
            "taxSegmentReversalProcessStep, index_id"})
    void reversalStepsReverseTheSplitOfThePendingReversals(String step, String keyField) {
        // Only R3 is handled: its -106 gives legs of -6 marked as reversal and a tax record of -6,
        // R3 turns P, and the ordinary R1 and R2 stay N.
        prePosts();
        assertEquals(200, runStep(step, "keyField", keyField, "systemId", "RB").getStatusCodeValue());
        assertEquals(1, count("bs_gl_post", "gl_code = '6011' AND cr_dr_ind = 'D' AND amount = -6 AND reversal = 'Y' AND post_date = '2026-12-16'"));
        assertEquals(1, count("bs_gl_post", "gl_code = '2221' AND cr_dr_ind = 'C' AND amount = -6"));
        assertEquals(1, count("bs_gl_tax_post", "reference = 'R3' AND tax_amt = -6 AND reversal = 'Y'"));
        assertEquals(1, count("bs_gl_tax_pre_post", "status = 'P' AND reversal = 'Y'"));
        assertEquals(2, count("bs_gl_tax_pre_post", "status = 'N'"));
    }

    @Test
    void glRecoveryIntSplitAccessPreDealStepClearsTheUnfinishedImports() {
        // RB's recovery-interest check row is still at N while CL's is at I. The step must delete
        // only R1, the RB row from that import, keeping CL's imported R2 and R3, which carries no
        // data flag.
        sql(FILE_CHECK + "('1', 'RB', 'RECOVERY_INTEREST_SPLIT', 'RIS_D_*DATE*', 'N', 'Y', '2026-12-16'),"
                        + " ('2', 'CL', 'RECOVERY_INTEREST_SPLIT', 'RIS_D_*DATE*', 'I', 'Y', '2026-12-16')",
                PRE_POST + "(1, 'R1', '01', 'CNY', '6011', 'C', 106, 0.06, '2026-12-16', 'RB', NULL, 'A01', 'N', 'RECOVERY_INTEREST_SPLIT'),"
                        + " (2, 'R2', '01', 'CNY', '6011', 'C', 106, 0.06, '2026-12-16', 'CL', NULL, 'A01', 'N', 'RECOVERY_INTEREST_SPLIT'),"
                        + " (3, 'R3', '01', 'CNY', '6011', 'C', 106, 0.06, '2026-12-16', 'RB', NULL, 'A01', 'N', NULL)");
        assertEquals(200, runStep("glRecoveryIntSplitAccessPreDealStep").getStatusCodeValue());
        assertEquals(0, count("bs_gl_tax_pre_post", "index_id = 1"));
        assertEquals(2, count("bs_gl_tax_pre_post", "1 = 1"));
    }

    @Test
    void recoveryInterestFilesAreCheckedAgainstTheirSummaryAndImported() throws Exception {
        // Files go under target/gl-remote/RB, named from the patterns in bs_file_check with *DATE*
        // replaced by the run date as yyyyMMdd.
        Path dir = Paths.get("target/gl-remote/RB");
        Files.createDirectories(dir);
        Files.write(dir.resolve("RIS_D_20261216.txt"), Arrays.asList("RB|R1|01|CNY|6011|C|106", "RB|R2|01|CNY|1001|C|50"));
        // The summary line names the detail file and claims 3 records while the detail file holds
        // 2.
        Files.write(dir.resolve("RIS_S_20261216.txt"), Arrays.asList("RIS_D_20261216.txt|3|0"));
        sql(FILE_CHECK + "('1', 'RB', 'RECOVERY_INTEREST_SPLIT_SUM', 'RIS_S_*DATE*', 'N', 'Y', '2026-12-16'),"
                + " ('2', 'RB', 'RECOVERY_INTEREST_SPLIT', 'RIS_D_*DATE*', 'N', 'N', '2026-12-16')");
        // The mismatch fails the check with SUMFILE0002 and sets both check rows to end flag E;
        // the import step then returns an empty body.
        assertTrue(runStepError("glRecoveryIntSplitCheckStep").contains("SUMFILE0002"));
        assertEquals(2, count("bs_file_check", "end_flag = 'E'"));
        assertEquals(0, runStep("glRecoveryIntSplitDetailImportStep").getBody().size());

        Files.write(dir.resolve("RIS_S_20261216.txt"), Arrays.asList("RIS_D_20261216.txt|2|0"));
        sql("UPDATE bs_file_check SET end_flag = 'N'");
        assertEquals(200, runStep("glRecoveryIntSplitCheckStep").getStatusCodeValue());
        assertEquals(1, count("bs_file_check", "seq_no = '1' AND end_flag = 'I' AND num = 2"));
        assertEquals(1, count("bs_file_check", "seq_no = '2' AND end_flag = 'N' AND ok_flag = 'Y' AND num = 2"));
        // The import registers R1 as a pending split row tagged RECOVERY_INTEREST_SPLIT, dated the
        // run date with taxpayer A01; R2 on 1001 is not registered, and the detail check row turns
        // I.
        assertEquals(200, runStep("glRecoveryIntSplitDetailImportStep").getStatusCodeValue());
        assertEquals(1, count("bs_gl_tax_pre_post", "reference = 'R1' AND system_id = 'RB' AND amount = 106 AND post_date = '2026-12-16'"
                + " AND taxpayer_code = 'A01' AND status = 'N' AND data_flag = 'RECOVERY_INTEREST_SPLIT'"));
        assertEquals(1, count("bs_gl_tax_pre_post", "1 = 1"));
        assertEquals(1, count("bs_file_check", "seq_no = '2' AND end_flag = 'I'"));
    }
}

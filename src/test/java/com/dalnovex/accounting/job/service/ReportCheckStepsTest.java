/*
 * Checks the four report contrast steps and the error check step. Each contrast test writes
 * old-report rows and history rows for branch 01, runs one step keyed by branch, and counts the
 * check-result rows it leaves. The expected rows show which mismatches a step records, which rows
 * it passes over, and how differences are signed: in every case here, the old value less the
 * history value. The setup clears every table these tests write, so no test sees another's rows.
 */
package com.dalnovex.accounting.job.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalnovex.accounting.job.BatchTestSupport;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Report reconciliation steps on last run date 2026-12-15: the old general ledger's report rows (`*_old`) of branch 01
 * against the history reports; business unit BU1 routes a row to the multi-unit tables.
 */
class ReportCheckStepsTest extends BatchTestSupport {

    /**
     * Every table the steps read or write. The branch and business unit tables are included so the
     * setup can reinsert exactly one of each.
     */
    private static final String[] TABLES = {"gl_fm_branch", "gl_business_unit", "gl_aslipr_info_old", "gl_aslipr_info_hist",
            "mul_gl_month_aslipr_info_hist", "gl_aslipr_info_check_result", "gl_business_situation_old", "gl_business_situation_hist",
            "gl_business_situation_check_result", "gl_income_statement_old", "gl_income_statement_hist", "gl_income_statement_check_result",
            "gl_profits_statement_old", "gl_profits_statement_hist", "gl_month_profits_sta_hist", "gl_profits_statement_check_result",
            "gl_aslipr_info_error", "gl_business_situation_error", "gl_income_statement_error", "gl_profits_statement_error"};

    @BeforeEach
    void data() {
        systemDates("2026-12-15", "2026-12-16", "2026-12-17");
        for (String table : TABLES) {
            sql("DELETE FROM " + table);
        }
        sql("INSERT INTO gl_fm_branch (branch, accounting_branch_flag) VALUES ('01', 'Y')",
                "INSERT INTO gl_business_unit (business_unit) VALUES ('BU1')");
    }

    @Test
    void asliprInfoContrastStepRecordsMismatchedAndUnsentRows() {
        // Shared column list, left open so that each insert can append its own last column:
        // report_freq for old rows, year_end_flag for history rows.
        String cols = " (report_date, branch, ccy, project_no, period_start_balance, period_end_balance";
        sql("INSERT INTO gl_aslipr_info_old" + cols + ", report_freq) VALUES ('2026-12-15', '01', 'CNY', 'P1', 10, 20, 'DL'),"
                        + " ('2026-12-15', '01', 'CNY', 'P2', 10, 20, 'DL'), ('2026-12-15', '01', 'BU1', 'P1', 5, 5, 'ML')",
                "INSERT INTO gl_aslipr_info_hist" + cols + ", year_end_flag) VALUES ('2026-12-15', '01', 'CNY', 'P1', 10, 20, 'N'),"
                        + " ('2026-12-15', '01', 'CNY', 'P2', 10, 25, 'N'), ('2026-12-15', '01', 'CNY', 'P3', 0, 7, 'N')",
                "INSERT INTO mul_gl_month_aslipr_info_hist" + cols + ", year_end_flag, freq_type, business_unit)"
                        + " VALUES ('2026-12-15', '01', 'X', 'P1', 5, 5, 'N', 'ML', 'BU1')");
        // P1 matches its history row, and the BU1 row finds its 5 and 5 in the multi-unit history.
        // So only P2 and P3 should give type '1' rows.
        assertEquals(200, runStep("asliprInfoContrastStep", "keyField", "branch").getStatusCodeValue());
        assertEquals(2, count("gl_aslipr_info_check_result", "report_type = '1'"));
        // P2's end balances differ. target_value keeps the old 20, and diff_target_value is 20 -
        // 25 = -5.
        assertEquals(1, count("gl_aslipr_info_check_result", "project_no = 'P2' AND target_value = 20 AND diff_target_value = -5"));
        // P3 exists only in history, so the old side counts as 0, giving 0 - 7 = -7. It is still
        // recorded with frequency DL, though no old row supplies one.
        assertEquals(1, count("gl_aslipr_info_check_result", "project_no = 'P3' AND report_freq = 'DL' AND diff_target_value = -7"));
    }

    @Test
    void businessSituationContrastStepComparesMagnitudesAndSkipsEmptyDetailRows() {
        String cols = " (report_date, branch, ccy, gl_code, dr_amount, cr_amount, dr_balance, cr_balance, ";
        // Subject 1001 has debit 10 in the old report and -10 in history. No row is expected for
        // it, so the step compares magnitudes.
        sql("INSERT INTO gl_business_situation_old" + cols + "report_freq) VALUES ('2026-12-15', '01', 'CNY', '1001', 10, 0, 10, 0, 'DL'),"
                        + " ('2026-12-15', '01', 'CNY', '1002', 10, 0, 10, 0, 'DL')",
                "INSERT INTO gl_business_situation_hist" + cols + "year_end_flag) VALUES ('2026-12-15', '01', 'CNY', '1001', -10, 0, 10, 0, 'N'),"
                        + " ('2026-12-15', '01', 'CNY', '1002', 12, 0, 10, 0, 'N'), ('2026-12-15', '01', 'CNY', '1003', 0, 0, 0, 0, 'N'),"
                        + " ('2026-12-15', '01', 'CNY', '1004', 0, 5, 0, 0, 'N')");
        assertEquals(200, runStep("businessSituationContrastStep", "keyField", "branch").getStatusCodeValue());
        // Two rows are expected. 1002 gives 10 - 12 = -2 and keeps the old debit 10. 1004 exists
        // only in history and gives 0 - 5 = -5. 1003 is all zeros in history, so it is skipped.
        assertEquals(2, count("gl_business_situation_check_result", "report_type = '5'"));
        assertEquals(1, count("gl_business_situation_check_result", "gl_code = '1002' AND diff_debit_amt = -2 AND debit_amt = 10"));
        assertEquals(1, count("gl_business_situation_check_result", "gl_code = '1004' AND diff_credit_amt = -5"));
    }

    @Test
    void incomeStatementContrastStepRecordsDifferencesAndMissingHistory() {
        // History rows carry the project number in gl_code. P1 there is the counterpart of old
        // project P1.
        sql("INSERT INTO gl_income_statement_old (report_date, branch, ccy, project_no, amount, balance, report_freq) VALUES"
                        + " ('2026-12-15', '01', 'CNY', 'P1', 100, 200, 'DL'), ('2026-12-15', '01', 'BU1', 'P2', 1, 1, 'QL')",
                "INSERT INTO gl_income_statement_hist (report_date, branch, ccy, gl_code, current_occr_amount, accumulated_year,"
                        + " year_end_flag) VALUES ('2026-12-15', '01', 'CNY', 'P1', 80, 200, 'N')");
        assertEquals(200, runStep("incomeStatementContrastStep", "keyField", "branch").getStatusCodeValue());
        // Amounts give 100 - 80 = 20. The balances are both 200, so the balance difference is 0.
        assertEquals(1, count("gl_income_statement_check_result", "project_no = 'P1' AND diff_amount = 20 AND diff_balance = 0"));
        // The BU1 row has no history counterpart. It is recorded with amount 0 and diff 1 - 0 = 1,
        // and keeps its QL frequency.
        assertEquals(1, count("gl_income_statement_check_result", "ccy = 'BU1' AND report_freq = 'QL' AND amount = 0 AND diff_amount = 1"));
        assertEquals(2, count("gl_income_statement_check_result", "report_type = '6'"));
    }

    @Test
    void profitsStatementContrastStepRecordsHistoryTheOldReportLacks() {
        // P1 is identical in the old report and in daily history, so it adds no result row.
        sql("INSERT INTO gl_profits_statement_old (report_date, branch, ccy, project_no, amount, balance, report_freq) VALUES"
                        + " ('2026-12-15', '01', 'CNY', 'P1', 1, 2, 'DL')",
                "INSERT INTO gl_profits_statement_hist (report_date, branch, ccy, project_no, amount, balance, year_end_flag)"
                        + " VALUES ('2026-12-15', '01', 'CNY', 'P1', 1, 2, 'N')",
                "INSERT INTO gl_month_profits_sta_hist (report_date, branch, ccy, project_no, amount, balance, year_end_flag, freq_type)"
                        + " VALUES ('2026-12-15', '01', 'CNY', 'P2', 3, 4, 'N', 'ML')");
        assertEquals(200, runStep("profitsStatementContrastStep", "keyField", "branch").getStatusCodeValue());
        assertEquals(1, count("gl_profits_statement_check_result", "1 = 1"));
        // P2 exists only in the monthly history. Its ML freq_type becomes report_freq, the old
        // side counts as 0, and diff_balance is 0 - 4 = -4.
        assertEquals(1, count("gl_profits_statement_check_result", "project_no = 'P2' AND report_freq = 'ML' AND report_type = '2'"
                + " AND target_value = 0 AND diff_balance = -4"));
    }

    @Test
    void errorCheckStepFailsWhenAReportFailedToParse() {
        // The error tables were emptied in setup, so the step succeeds.
        assertEquals(200, runStep("errorCheckStep").getStatusCodeValue());
        // A single parse-error row in any one report's error table is enough to make the step fail
        // with a code-prefixed message.
        sql("INSERT INTO gl_income_statement_error (error_desc) VALUES ('E')");
        assertTrue(runStepError("errorCheckStep").startsWith("ONLINE0320"));
    }
}

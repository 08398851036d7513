/*
 * Checks the day-control, branch-change, subject and housekeeping batch steps against the
 * database. Before each test, every table the tests touch is emptied and the base rows are seeded:
 * RB as a timed source system and branches 01 and 04. Each test then adds its own rows and runs
 * one named step through runStep or runStepError. It checks the HTTP status or the error code,
 * then counts rows with a condition. The database and the three system dates are the only state
 * shared between setup and test, so the setup must run first for each count to hold.
 */
package com.dalnovex.accounting.job.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalnovex.accounting.job.BatchTestSupport;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * Day control, branch change and housekeeping steps on run date 2026-12-16 (last 2026-12-15, next 2026-12-17).
 * Branch 04 (internal client IC04) merges into branch 01 (IC01); system RB works on a timer.
 */
class DayControlStepsTest extends BatchTestSupport {

    /**
     * Prefix for branch-change rows; tests append value tuples in this column order. A pet_flag of
     * 'N' marks an unprocessed change, and the steps under test set it to 'Y' once they handle the
     * change.
     */
    private static final String CHANGE = "INSERT INTO gl_branch_change (amend_seq_no, branch_change_type, old_branch, new_branch, effect_date,"
            + " pet_flag, adjust_flag, system_id, prod_type) VALUES ";
    /**
     * Prefix for product balance rows, keyed by system, branch, currency, product, sequence and GL
     * code, with the balance in actual_bal.
     */
    private static final String PROD_BAL = "INSERT INTO gl_prod_bal (system_id, branch, ccy, prod_type, seq_no, gl_code, company, actual_bal)"
            + " VALUES ";

    /**
     * Runs before every test so each one starts from the same dates and seed rows, whatever an
     * earlier test left behind.
     */
    @BeforeEach
    void data() {
        // Sets the last, current and next run dates; tests that need a year end or another run
        // date call this again with their own values.
        systemDates("2026-12-15", "2026-12-16", "2026-12-17");
        // Emptying every listed table keeps rows from other tests out of the counts, above all the
        // "1 = 1" totals. gl_system is not in the list; tests only update it and count it as a
        // single row.
        for (String table : new String[]{"gl_source_system_def", "gl_time_job_info", "bs_file_check", "gl_file_define", "gl_branch_change",
                "gl_prod_bal", "gl_post", "gl_fm_branch", "gl_tax_subject", "gl_adt_accr_hist", "settle_subject", "gl_settle_rule",
                "gl_standard_acct", "gl_parameter", "gl_ledger_post_bal_detail", "gl_run_date_hist", "gl_acct", "gl_subject",
                "gl_subject_hist", "gl_total_check", "gl_transfer_type", "gl_irl_t24_source", "gl_irl_ccy_rate", "gl_year_adj_status",
                "gl_subject_change", "gl_prod_subject_change", "bs_subject_balance_source", "bs_subject_balance_error",
                "bs_subject_balance_sum", "bs_subject_balance_check", "bs_gl_tran_hist", "bs_gl_post", "gl_ungenpost_hist", "gl_company",
                "gl_business_unit", "gl_prod_accounting"}) {
            sql("DELETE FROM " + table);
        }
        // RB gets time_flag 'Y' and timer_status 'C'. Branches 01 and 04 carry internal clients
        // IC01 and IC04, which the branch-change tests expect on the moved postings.
        sql("INSERT INTO gl_source_system_def (system_id, date_form, time_flag, timer_status) VALUES ('RB', 'T-1', 'Y', 'C')",
                "INSERT INTO gl_time_job_info VALUES ('日间分录分组定时任务', 'J1')",
                "INSERT INTO gl_fm_branch (branch, accounting_branch_flag, internal_client, tran_br_ind) VALUES ('01', 'Y', 'IC01', 'Y'),"
                        + " ('04', 'Y', 'IC04', 'Y')");
    }

    @Test
    void acBatchStartStepStopsTheTimerJobAndStartsTheBatch() {
        // Setting the flag to 'Y' first means the later count of 'N' can only pass if the step
        // itself reset it.
        sql("UPDATE gl_system SET batch_finished_flag = 'Y'");
        assertEquals(200, runStep("acBatchStartStep").getStatusCodeValue());
        assertEquals(1, count("gl_system", "batch_finished_flag = 'N'"));
    }

    @Test
    void acBatchStartStepRefusesWhileATimedSystemIsProcessingAFile() {
        // A running_flag 'Y' check row for RB on the run date stands for a file still being
        // processed. The step must fail with SERVICE0017 and leave batch_finished_flag untouched.
        sql("INSERT INTO bs_file_check (seq_no, system_id, tran_date, running_flag) VALUES ('1', 'RB', '2026-12-16', 'Y')");
        assertTrue(runStepError("acBatchStartStep").startsWith("SERVICE0017"));
        assertEquals(0, count("gl_system", "batch_finished_flag = 'N'"));
    }

    @Test
    void acBatchEndStepEndsTheBatchAndResetsTheTimerStatus() {
        // timer_status goes from the seeded 'C' to 'R', alongside the batch flag becoming 'Y'.
        assertEquals(200, runStep("acBatchEndStep").getStatusCodeValue());
        assertEquals(1, count("gl_system", "batch_finished_flag = 'Y'"));
        assertEquals(1, count("gl_source_system_def", "system_id = 'RB' AND timer_status = 'R'"));
    }

    @Test
    void acBatchEndNoticFileStepCreatesTheNoticeFileOfTheLastRunDate() throws Exception {
        // The old notice file is removed first, so the existence check below can only pass if this
        // run wrote the file.
        Files.deleteIfExists(Paths.get("target/notice/20261215/GL_GL_20261215.ok"));
        // The definition uses *DATE* in the outside path and *TRAN_CODE* and YYYYMMDD in the name.
        // The expected path shows both date markers resolve to the last run date in yyyyMMdd form,
        // and the code resolves to GL.
        sql("INSERT INTO gl_file_define (system_id, busi_type, file_type, busi_file_type, inside_path_format, outside_path_format,"
                + " outside_name_format) VALUES ('GL', 'RPT_BUSINESS_NOTIC', 'EOD', 'OK', 'target/notice', 'target/notice/*DATE*',"
                + " 'GL_*TRAN_CODE*_YYYYMMDD.ok')");
        assertEquals(200, runStep("acBatchEndNoticFileStep").getStatusCodeValue());
        assertTrue(Files.exists(Paths.get("target/notice/20261215/GL_GL_20261215.ok")));
    }

    @Test
    void acBranchMergerStepRecordsTheBranchChangesOfTheBranchSystem() throws Exception {
        // A local HTTP server on port 18092 answers /tb/branchInfo with one change from branch 04
        // to 01. The assertion below expects the step to store exactly that change.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18092), 0);
        server.createContext("/tb/branchInfo", exchange -> {
            // The dates in the body are compact yyyyMMdd values; the assertion expects them stored
            // as ISO dates in effect_date and tran_date.
            byte[] body = ("{\"branchChangeArray\": [{\"oldBranch\": \"04\", \"newBranch\": \"01\", \"effectDate\": \"20261217\","
                    + " \"tranDate\": \"20261216\"}]}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // The content length is the length of the UTF-8 byte array, matching what is written
            // to the body.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The finally block stops the server even when the status assertion fails, so the fixed
        // port is free for later tests.
        try {
            assertEquals(200, runStep("acBranchMergerStep").getStatusCodeValue());
        } finally {
            server.stop(0);
        }
        // The step assigns its own amend_seq_no and stores the change with pet_flag 'N', meaning
        // recorded but not yet applied.
        assertEquals(1, count("gl_branch_change", "old_branch = '04' AND new_branch = '01' AND effect_date = '2026-12-17'"
                + " AND tran_date = '2026-12-16' AND pet_flag = 'N' AND amend_seq_no IS NOT NULL"));
    }

    @Test
    void acBranchChangeByBranchMovesTheBalancesOfTheOldBranch() {
        // A whole-branch change takes effect on the run date with adjust_flag 'N'. LOAN in branch
        // 04 holds 100 on 1301 and 50 on 3001, and 3001 is listed in settle_subject.
        sql(CHANGE + "('1', 'branch', '04', '01', '2026-12-16', 'N', 'N', NULL, NULL)",
                PROD_BAL + "('RB', '04', 'CNY', 'LOAN', '1', '1301', 'C1', 100), ('RB', '04', 'CNY', 'LOAN', '1', '3001', 'C1', 50)",
                "INSERT INTO settle_subject VALUES ('3001', '1')",
                "INSERT INTO gl_tax_subject (branch, ccy, client_no) VALUES ('04', 'CNY', 'IC04')");
        assertEquals(200, runStep("acBranchChangeByBranch").getStatusCodeValue());
        // Only 1301 moves: a debit of -100 on branch 04 under IC04 and a debit of +100 on branch
        // 01 under IC01. The total of two postings shows the settlement subject 3001 produced
        // none.
        assertEquals(1, count("gl_post", "branch = '04' AND gl_code = '1301' AND cr_dr_ind = 'D' AND amount = -100 AND client_no = 'IC04'"));
        assertEquals(1, count("gl_post", "branch = '01' AND gl_code = '1301' AND cr_dr_ind = 'D' AND amount = 100 AND client_no = 'IC01'"));
        assertEquals(2, count("gl_post", "1 = 1"));
        // After the move, the change is marked done, branch 04 stops transacting (tran_br_ind 'N')
        // and its tax subject now belongs to client IC01.
        assertEquals(1, count("gl_branch_change", "pet_flag = 'Y'"));
        assertEquals(1, count("gl_fm_branch", "branch = '04' AND tran_br_ind = 'N'"));
        assertEquals(1, count("gl_tax_subject", "client_no = 'IC01'"));
    }

    @Test
    void acBranchChangeByBranchStepMovesAProductAndItsTaxesAndSettlesTheBranches() {
        // Multi-settle mode '1' with a BRANCH rule on 3001 leads the step to add settlement
        // entries between the branches. Both product changes are for RB/LOAN and take effect on
        // the next run date, the second with adjust_flag 'Y'.
        sql("UPDATE gl_system SET muti_settle_mode = '1'",
                "INSERT INTO gl_parameter VALUES ('RED_BLUE_IND', 'B')",
                "INSERT INTO gl_settle_rule VALUES ('BRANCH', 'CNY', '3001')",
                CHANGE + "('1', 'prod', '04', '01', '2026-12-17', 'N', 'N', 'RB', 'LOAN'), ('2', 'prod', '04', '01', '2026-12-17', 'N', 'Y',"
                        + " 'RB', 'LOAN')",
                PROD_BAL + "('RB', '04', 'CNY', 'LOAN', '1', '1301', 'C1', 100), ('RB', '04', 'CNY', 'DEP', '1', '2011', 'C1', 70)",
                "INSERT INTO gl_tax_subject (branch, ccy, fyj_in_income) VALUES ('04', 'CNY', 10), ('01', 'CNY', 5)",
                "INSERT INTO gl_adt_accr_hist (branch, post_date, adt_tax_type, amount_vat) VALUES ('04', '2026-12-01', 'VAT', 3)");
        assertEquals(200, runStep("acBranchChangeByBranchStep").getStatusCodeValue());
        // The LOAN balance of 100 is credited out of 04 and debited into 01 on 1301, and 3001
        // carries the offsets on each branch, for four postings in all. The DEP balance of 70 on
        // 2011 belongs to another product and does not move.
        assertEquals(1, count("gl_post", "branch = '04' AND gl_code = '1301' AND cr_dr_ind = 'C' AND amount = 100 AND narrative LIKE '产品迁移%'"));
        assertEquals(1, count("gl_post", "branch = '01' AND gl_code = '1301' AND cr_dr_ind = 'D' AND amount = 100"));
        assertEquals(1, count("gl_post", "branch = '04' AND gl_code = '3001' AND cr_dr_ind = 'D' AND amount = 100"));
        assertEquals(1, count("gl_post", "branch = '01' AND gl_code = '3001' AND cr_dr_ind = 'C' AND amount = 100"));
        assertEquals(4, count("gl_post", "1 = 1"));
        // Tax amounts are merged rather than copied: 10 from branch 04 plus the 5 already on 01
        // gives 15, and the 04 row is removed. The VAT accrual history row is re-branched from 04
        // to 01.
        assertEquals(1, count("gl_tax_subject", "branch = '01' AND fyj_in_income = 15"));
        assertEquals(0, count("gl_tax_subject", "branch = '04'"));
        assertEquals(1, count("gl_adt_accr_hist", "branch = '01' AND amount_vat = 3"));
        assertEquals(0, count("gl_adt_accr_hist", "branch = '04'"));
        // Only the adjust_flag 'N' change is marked done; the 'Y' change keeps pet_flag 'N'.
        assertEquals(1, count("gl_branch_change", "amend_seq_no = '1' AND pet_flag = 'Y'"));
        assertEquals(1, count("gl_branch_change", "amend_seq_no = '2' AND pet_flag = 'N'"));
    }

    @Test
    void acDealLedgerDetailStepStepReversesTheOldBranchDetailAndRebooksItOnTheNewBranch() {
        // This branch change has adjust_flag 'Y' and one ledger detail row of 100 on branch 04,
        // dated earlier than the run date.
        sql(CHANGE + "('1', 'branch', '04', '01', '2026-12-16', 'N', 'Y', NULL, NULL)",
                "INSERT INTO gl_ledger_post_bal_detail (index_id, branch, gl_code, tran_date, amount) VALUES (1, '04', '1001', '2026-12-10', 100)");
        assertEquals(200, runStep("acDealLedgerDetailStepStep").getStatusCodeValue());
        // Three rows remain for 1001: the untouched original, a reversal of -100 on 04 and a
        // rebooking of +100 on 01, both dated the run date.
        assertEquals(1, count("gl_ledger_post_bal_detail", "branch = '04' AND amount = -100 AND tran_date = '2026-12-16'"));
        assertEquals(1, count("gl_ledger_post_bal_detail", "branch = '01' AND amount = 100 AND tran_date = '2026-12-16'"));
        assertEquals(3, count("gl_ledger_post_bal_detail", "gl_code = '1001'"));
    }

    @Test
    void accountingChangeDateMovesTheRunDatesAndResetsTheFileChecks() {
        // A check row from the last run date: end_flag 'I', ok_flag 'Y', a count of 5 and a file
        // name with a trailing part after its last underscore.
        sql("INSERT INTO bs_file_check (seq_no, system_id, file_type, file_name, end_flag, ok_flag, num, tran_date)"
                + " VALUES ('1', 'RB', 'ACC', 'X_ACC_12.txt', 'I', 'Y', 5, '2026-12-15')");
        assertEquals(200, runStep("accountingChangeDate").getStatusCodeValue());
        // Each of the three dates moves forward one day, and period_no becomes M12, matching the
        // month of the new run date.
        assertEquals(1, count("gl_system", "last_run_date = '2026-12-16' AND run_date = '2026-12-17' AND next_run_date = '2026-12-18'"
                + " AND period_no = 'M12'"));
        // The check row is reset for the new day. Its name loses the part after the last
        // underscore ('X_ACC_12.txt' becomes 'X_ACC_'), the flags go back to 'N', num and batch_no
        // become zero, and tran_date becomes the new last run date.
        assertEquals(1, count("bs_file_check", "tran_date = '2026-12-16' AND file_name = 'X_ACC_' AND end_flag = 'N' AND ok_flag = 'N'"
                + " AND num = 0 AND batch_no = '0'"));
        // The date change is also recorded as one history row pairing the new run date with the
        // new last run date.
        assertEquals(1, count("gl_run_date_hist", "run_date = '2026-12-17' AND last_run_date = '2026-12-16'"));
    }

    @Test
    void accountingChangeDateStopsOnAFileCheckOfAnUndefinedSystem() {
        // System XX has no gl_source_system_def row, so the date change stops with SERVICE0011
        // instead of resetting the check.
        sql("INSERT INTO bs_file_check (seq_no, system_id, file_type, file_name) VALUES ('1', 'XX', 'ACC', 'X_ACC_1')");
        assertTrue(runStepError("accountingChangeDate").startsWith("SERVICE0011"));
    }

    @Test
    void accountingDealStepResetsTheYearAggregatesOnTheYearEnd() {
        // The run date is the last day of the year and the next run date falls in the new year,
        // which triggers the yearly reset.
        systemDates("2026-12-30", "2026-12-31", "2027-01-01");
        sql("INSERT INTO gl_acct (branch, gl_code, actual_bal, mtd_days, ytd_days, ytd_bal) VALUES ('01', '1001', 10, 30, 364, 10)");
        assertEquals(200, runStep("accountingDealStep").getStatusCodeValue());
        // Month and year day counts, the year balance and agg_bal_ctd are zeroed, while the actual
        // balance of 10 is kept.
        assertEquals(1, count("gl_acct", "mtd_days = 0 AND ytd_days = 0 AND ytd_bal = 0 AND agg_bal_ctd = 0 AND actual_bal = 10"));
    }

    @Test
    void backupGlSubjectStepClosesTheChangedSubjectVersions() {
        // The current type of 1001 (L) differs from its open history version (A), 1002 is
        // unchanged, and 1003 has no history row yet.
        sql("INSERT INTO gl_subject (subject_code, subject_type) VALUES ('1001', 'L'), ('1002', 'A'), ('1003', 'A')",
                "INSERT INTO gl_subject_hist (subject_code, subject_type, start_date, end_date) VALUES ('1001', 'A', '2026-01-01', '2999-12-31'),"
                        + " ('1002', 'A', '2026-01-01', '2999-12-31')");
        assertEquals(200, runStep("BackupGlSubjectStep").getStatusCodeValue());
        // For the changed 1001, the old version is closed on the last run date and a new version
        // with the current type starts on the run date. 1002 keeps its single row, and 1003 gets a
        // new open-ended row.
        assertEquals(1, count("gl_subject_hist", "subject_code = '1001' AND subject_type = 'A' AND end_date = '2026-12-15'"));
        assertEquals(1, count("gl_subject_hist", "subject_code = '1001' AND subject_type = 'L' AND start_date = '2026-12-16'"));
        assertEquals(1, count("gl_subject_hist", "subject_code = '1002'"));
        assertEquals(1, count("gl_subject_hist", "subject_code = '1003' AND end_date = '2999-12-31'"));
    }

    @Test
    void changeFlagForCheckStepSetsTheCheckFlag() {
        assertEquals(200, runStep("changeFlagForCheckStep").getStatusCodeValue());
        assertEquals(1, count("gl_system", "is_check = 'Y'"));
    }

    @Test
    void delTableDataStepDeletesTheTotalChecksOfTheRunDate() {
        // One check row is on the run date and one on the last run date; only the run-date row may
        // be deleted.
        sql("INSERT INTO gl_total_check (gl_index_id, run_date, send_system) VALUES (1, '2026-12-16', 'RB'), (2, '2026-12-15', 'RB')");
        assertEquals(200, runStep("delTableDataStep").getStatusCodeValue());
        assertEquals(0, count("gl_total_check", "gl_index_id = 1"));
        assertEquals(1, count("gl_total_check", "gl_index_id = 2"));
    }

    @Test
    void genFileOkPostStepPostsThePendingTransactionsOfLoadedSystems() {
        // Company C1 maps to a CNY business unit, and LOAN in any status books to 1301 with
        // settlement 2011. Only RB has a file check row, with end_flag 'I'; CL has none.
        sql("UPDATE gl_system SET company = 'C1'",
                "INSERT INTO gl_company VALUES ('C1', 'BU1')",
                "INSERT INTO gl_business_unit (business_unit, company, business_class, base_ccy) VALUES ('BU1', 'C1', 'ABU', 'CNY')",
                "INSERT INTO gl_prod_accounting (prod_type, accounting_status, gl_code, settle_gl_code) VALUES ('LOAN', 'ALL', '1301', '2011')",
                "INSERT INTO bs_file_check (seq_no, system_id, end_flag) VALUES ('1', 'RB', 'I')",
                "INSERT INTO bs_gl_tran_hist (system_id, gl_seq_no, tran_date, index_id, post_flag, amount, amt_type, accounting_status,"
                        + " reference, busi_prod, prod_type, branch, ccy, company) VALUES ('RB', 'S1', '2026-12-16', 1, 'N', 100, 'PRI', 'ZHC',"
                        + " 'R1', 'LOAN', 'LOAN', '01', 'CNY', 'C1'), ('CL', 'S2', '2026-12-16', 2, 'N', 100, 'PRI', 'ZHC', 'R2', 'LOAN',"
                        + " 'LOAN', '01', 'CNY', 'C1')");
        // keyField is passed to the step as a parameter naming the column it keys on.
        assertEquals(200, runStep("genFileOkPostStep", "keyField", "index_id").getStatusCodeValue());
        // RB's R1 becomes a debit of 100 on 1301. CL's R2 is neither posted nor flagged, so its
        // post_flag stays 'N'.
        assertEquals(1, count("bs_gl_post", "reference = 'R1' AND gl_code = '1301' AND cr_dr_ind = 'D' AND amount = 100"));
        assertEquals(0, count("bs_gl_post", "reference = 'R2'"));
        assertEquals(1, count("bs_gl_tran_hist", "gl_seq_no = 'S2' AND post_flag = 'N'"));
    }

    @Test
    void glDayTradeStepRunsForTheOnlineIndicator() {
        // Only the status is checked; the online indicator parameter is all the step is given.
        sql("INSERT INTO gl_parameter VALUES ('UNC_ONLINE_IND', 'Y')");
        assertEquals(200, runStep("glDayTradeStep").getStatusCodeValue());
    }

    @Test
    void glTransferStepTransfersTheDueBalances() {
        // A yearly rule from 6111 to 4104 falls due on the run date; 6111 holds a balance of -500
        // in branch 01.
        sql("INSERT INTO gl_transfer_type (seq_no, transfer_step, transfer_desc, gl_code, target_gl_code, transfer_freq, transfer_day,"
                        + " next_transfer_date) VALUES ('T1', 'GlTransferStep', 'year profit', '6111', '4104', 'YR', '16', '2026-12-16')",
                "INSERT INTO gl_acct (branch, ccy, gl_code, actual_bal) VALUES ('01', 'CNY', '6111', -500)");
        assertEquals(200, runStep("glTransferStep").getStatusCodeValue());
        // The balance of -500 is cleared by a debit of 500 on 6111 and a matching credit on 4104.
        // Both postings carry a reference of GLCODETRANSFER followed by the run date in yyyyMMdd
        // form.
        assertEquals(1, count("gl_post", "reference = 'GLCODETRANSFER20261216' AND gl_code = '6111' AND cr_dr_ind = 'D' AND amount = 500"));
        assertEquals(1, count("gl_post", "reference = 'GLCODETRANSFER20261216' AND gl_code = '4104' AND cr_dr_ind = 'C' AND amount = 500"));
    }

    @Test
    void irlDataCoverStepCoversTheRatesWithTheT24RatesOfTheDay() {
        // The existing USD rate of 7.1 is dated the run date. The source offers USD at 7.2 on the
        // same date and EUR on the last run date.
        sql("INSERT INTO gl_irl_ccy_rate VALUES ('01', 'USD', 'M', '2026-12-16', 7.1)",
                "INSERT INTO gl_irl_t24_source VALUES ('01', 'USD', 'M', '2026-12-16', 7.2), ('01', 'EUR', 'M', '2026-12-15', 7.9)");
        assertEquals(200, runStep("irlDataCoverStep").getStatusCodeValue());
        // The USD rate is overwritten with 7.2. The EUR row is dated another day and is not
        // copied, so one row remains.
        assertEquals(1, count("gl_irl_ccy_rate", "ccy = 'USD' AND effect_date = '2026-12-16' AND middle_rate = 7.2"));
        assertEquals(1, count("gl_irl_ccy_rate", "1 = 1"));
    }

    /**
     * The cases are: the daily step on an ordinary date moves N to D; the status step on the same
     * date moves D to N; the status step on the year's last day moves N to M.
     */
    @ParameterizedTest
    @CsvSource({"reportDailyStatusAdjStep, 2026-12-16, N, D", "reportStatusAdjStep, 2026-12-16, D, N",
            "reportStatusAdjStep, 2026-12-31, N, M"})
    void reportStatusStepsMoveTheYearAdjustmentStatus(String step, String runDate, String from, String to) {
        // The next run date stays in the new year, so the last case runs on a year end.
        systemDates("2026-12-15", runDate, "2027-01-01");
        sql("INSERT INTO gl_year_adj_status (seq_no, complete_flag) VALUES ('1', '" + from + "')");
        assertEquals(200, runStep(step, "keyField", "seq_no").getStatusCodeValue());
        // Besides the new flag, the row is stamped with the run date as adj_date and JOBR as user.
        assertEquals(1, count("gl_year_adj_status", "complete_flag = '" + to + "' AND adj_date = '" + runDate + "' AND user_id = 'JOBR'"));
    }

    @Test
    void singleSystemPollingStepPassesOnceTheTimerIsDone() {
        // With systemId RB (timer_status 'C') the step passes. Without a systemId it fails with
        // COASUMMARY0001, and with the undefined XX it fails with ONLINE0182.
        assertEquals(200, runStep("singleSystemPollingStep", "systemId", "RB").getStatusCodeValue());
        assertTrue(runStepError("singleSystemPollingStep").startsWith("COASUMMARY0001"));
        assertTrue(runStepError("singleSystemPollingStep", "systemId", "XX").startsWith("ONLINE0182"));
    }

    @Test
    void subjectDemoteStepMovesTheBalancesUnderTheDemotedSubject() {
        // A DEMOTE change puts 1001 under 100101 from the run date, and 1001 holds 80 in branch
        // 01.
        sql("INSERT INTO gl_subject (subject_code) VALUES ('1001'), ('100101')",
                "INSERT INTO gl_acct (branch, ccy, gl_code, actual_bal) VALUES ('01', 'CNY', '1001', 80)",
                "INSERT INTO gl_subject_change VALUES (1, '1001', '100101', '2026-12-16', 'N', 'DEMOTE')");
        assertEquals(200, runStep("subjectDemoteStep").getStatusCodeValue());
        // The 80 leaves 1001 as a credit and lands on 100101 as a debit. 100101 then gets
        // control_subject 1001, and the change row is set to status 'Y'.
        assertEquals(1, count("gl_post", "gl_code = '1001' AND cr_dr_ind = 'C' AND amount = 80"));
        assertEquals(1, count("gl_post", "gl_code = '100101' AND cr_dr_ind = 'D' AND amount = 80"));
        assertEquals(1, count("gl_subject", "subject_code = '100101' AND control_subject = '1001'"));
        assertEquals(1, count("gl_subject_change", "status = 'Y'"));
    }

    @Test
    void subjectTotalCheckFileAccessPreDealStepClearsTheUnbalancedSystemsOfTheDay() {
        // CBS is unbalanced on the run date and RB only on the last run date. The run date has
        // source rows for CBS, T24 and RB, an error row for T24 and a sum row for CBS.
        sql("INSERT INTO bs_subject_balance_check (system_id, record_date, equal_flag) VALUES ('CBS', '2026-12-16', 'N'),"
                        + " ('RB', '2026-12-15', 'N')",
                "INSERT INTO bs_subject_balance_source (system_id, tran_date) VALUES ('CBS', '2026-12-16'), ('T24', '2026-12-16'),"
                        + " ('RB', '2026-12-16')",
                "INSERT INTO bs_subject_balance_error (system_id, tran_date) VALUES ('T24', '2026-12-16')",
                "INSERT INTO bs_subject_balance_sum (system_id, tran_date) VALUES ('CBS', '2026-12-16')");
        assertEquals(200, runStep("subjectTotalCheckFileAccessPreDealStep").getStatusCodeValue());
        // Afterwards only RB's source row and RB's earlier check row remain: every CBS and T24 row
        // of the run date is gone, error and sum rows included.
        assertEquals(1, count("bs_subject_balance_source", "system_id = 'RB'"));
        assertEquals(1, count("bs_subject_balance_source", "1 = 1"));
        assertEquals(0, count("bs_subject_balance_error", "1 = 1") + count("bs_subject_balance_sum", "1 = 1"));
        assertEquals(1, count("bs_subject_balance_check", "record_date = '2026-12-15'"));
        assertEquals(1, count("bs_subject_balance_check", "1 = 1"));
    }

    @Test
    void updateGledgerPostBalDetailForSubjectMergerSteppMovesTheProductDetailToTheTargetSubject() {
        // A product subject change moves LOAN from 1301 to 1302 on the run date. Both detail rows
        // start on 1301, one for LOAN and one for DEP.
        sql("INSERT INTO gl_prod_subject_change (amend_seq_no, amend_type, prod_type, source_subject_code, target_subject_code, effect_date,"
                        + " pet_flag) VALUES ('1', '1', 'LOAN', '1301', '1302', '2026-12-16', 'N')",
                "INSERT INTO gl_ledger_post_bal_detail (index_id, prod_type, gl_code, amount) VALUES (1, 'LOAN', '1301', 10), (2, 'DEP', '1301', 20)");
        assertEquals(200, runStep("updateGledgerPostBalDetailForSubjectMergerStepp").getStatusCodeValue());
        // Only the LOAN row is moved to the target subject; the DEP row keeps 1301.
        assertEquals(1, count("gl_ledger_post_bal_detail", "index_id = 1 AND gl_code = '1302'"));
        assertEquals(1, count("gl_ledger_post_bal_detail", "index_id = 2 AND gl_code = '1301'"));
    }
}

/*
 * Runs the balance steps that turn entries and entry groups into account, product, presumed and
 * multi-layer balances, their daily backups and their month bases, then checks the sums they
 * leave. The @BeforeEach method empties every involved table and inserts branches 01 and 02, where
 * 02 books to 01, and subjects 1001 (debit side) and 2001 (credit side) with descriptions. KEYS
 * and KEY_VALUES give the same account elements to every insert, so rows of different tables line
 * up on one account, and GROUP builds one entry group. Several tests run a step twice, or move the
 * system dates between runs, to check that reruns do not double amounts and that month and year
 * changes start new totals.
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
 * Account, aggregate, month-base and multi-group balance steps on run date 2026-12-16. Branch 02 books to the
 * accounting branch 01; subject 1001 has a debit balance, 2001 a credit balance.
 */
class AccountBalanceStepsTest extends BatchTestSupport {

    /** An account's elements as the statements match them. */
    private static final String KEYS = "branch, ccy, gl_code, profit_center, seq_no, company, system_id";
    /**
     * Branch 01, CNY, subject 1001, profit centre 99, sequence 1, company C1 and system RB, in
     * KEYS order.
     */
    private static final String KEY_VALUES = "'01', 'CNY', '1001', '99', '1', 'C1', 'RB'";
    /**
     * A group row with index_id 1, client C01 in group G1, amount 100 all on the debit side with
     * one debit count, period M12 and status O. The %s slots are the table, extra columns,
     * tran_date and the extra values.
     */
    private static final String GROUP = "INSERT INTO %s (index_id, " + KEYS + ", client_no, group_client, tran_date, amount, dr_tran_amt,"
            + " cr_tran_amt, dr_tran_count, cr_tran_count, period_no, status%s) VALUES (1, " + KEY_VALUES + ", 'C01', 'G1', '%s', 100,"
            + " 100, 0, 1, 0, 'M12', 'O'%s)";

    @BeforeEach
    void data() {
        // The middle of the three dates is the run date. Later tests move the dates to reach a
        // month or year end.
        systemDates("2026-12-15", "2026-12-16", "2026-12-17");
        for (String table : new String[]{"gl_fm_branch", "gl_subject", "gl_standard_acct", "gl_post", "bs_gl_post", "gl_mult_group",
                "gl_post_group", "gl_post_group_hist", "gl_post_group_presume", "gl_post_group_hist_presume", "gl_post_group_sum_hist",
                "gl_acct", "gl_acct_hist", "gl_acct_open", "gl_acct_presume", "gl_acct_hist_presume", "gl_acct_sum", "gl_acct_sum_hist",
                "gl_month_base", "mul_gl_post", "mul_gl_acct", "mul_gl_acct_hist", "mul_gl_month_base", "gl_prod_group",
                "gl_prod_group_hist", "gl_prod_group_presume", "gl_prod_group_hist_presume", "gl_prod_group_sum_hist", "gl_prod_bal",
                "gl_prod_bal_hist", "gl_prod_bal_presume", "gl_prod_bal_hist_presume", "gl_prod_bal_sum", "gl_prod_bal_sum_hist",
                "gl_prod_month"}) {
            sql("DELETE FROM " + table);
        }
        // Branch 02 is not an accounting branch and books to 01. Both branches share profit centre
        // 99 and company C1, matching KEY_VALUES. Each subject's balance_way puts its balance on
        // the debit or the credit side.
        sql("INSERT INTO gl_fm_branch (branch, accounting_branch_flag, accounting_branch, internal_client, profit_center, company) VALUES"
                        + " ('01', 'Y', '01', 'C01', '99', 'C1'), ('02', 'N', '01', 'C02', '99', 'C1')",
                "INSERT INTO gl_subject (subject_code, balance_way, subject_desc) VALUES ('1001', 'D', 'Cash'), ('2001', 'C', 'Deposits')");
    }

    @Test
    void acctSurplusStepBooksTheSurplusReserveOfANegativeYearEarningsBalanceAtYearEnd() {
        // Year earnings subject 4104 holds -1000 at branch 01.
        sql("INSERT INTO gl_acct (internal_key, " + KEYS + ", actual_bal) VALUES (1, " + KEY_VALUES.replace("1001", "4104") + ", -1000)",
                "UPDATE gl_system SET year_earnings = '4104', default_branch = '01'");
        // On a run date that is not the year end, the step posts nothing.
        runStep("acctSurplusStep");
        assertEquals(0, count("gl_post", "1 = 1"));
        // Moves the run date to the last day of the year; year_earnings and default_branch are set
        // again after the date change.
        systemDates("2026-12-30", "2026-12-31", "2027-01-01");
        sql("UPDATE gl_system SET year_earnings = '4104', default_branch = '01'");
        assertEquals(200, runStep("acctSurplusStep").getStatusCodeValue());
        // Four entries of 100, a tenth of the 1000 balance, are booked on 4104 for client C01
        // under the year-end GLSurplus reference, two of them debits.
        assertEquals(4, count("gl_post", "gl_code = '4104' AND amount = 100 AND reference = 'GLSurplus20261231' AND client_no = 'C01'"));
        assertEquals(2, count("gl_post", "cr_dr_ind = 'D'"));
    }

    @Test
    void genOldGlProdBalPresumeStepPostsThePresumedGroupsOfTheDayBefore() {
        // Group 1 belongs to the day before and group 2 to the run date.
        sql("INSERT INTO gl_prod_group_presume (index_id, " + KEYS + ", tran_date, balance, dr_tran_amt, cr_tran_amt) VALUES"
                + " (1, " + KEY_VALUES + ", '2026-12-15', 100, 100, 0), (2, " + KEY_VALUES + ", '2026-12-16', 50, 50, 0)");
        assertEquals(200, runStep("genOldGlProdBalPresumeStep").getStatusCodeValue());
        // Only group 1's 100 reaches the presumed product balance, while group 2 stays in the
        // presume group table.
        assertEquals(1, count("gl_prod_bal_presume", "actual_bal = 100"));
        assertEquals(1, count("gl_prod_group_presume", "index_id = 2"));
    }

    @ParameterizedTest(name = "{0}")
    @CsvSource({"glAcctBackUpStep, gl_acct, internal_key, gl_post_group_hist, gl_index_id",
            "glAcctSumBackUpStep, gl_acct_sum, internal_key, gl_post_group_sum_hist, index_id",
            "glProdBalBackUpStep, gl_prod_bal, index_id, gl_prod_group_hist, gl_index_id",
            "glProdBalSumBackUpStep, gl_prod_bal_sum, index_id, gl_prod_group_sum_hist, index_id"})
    void backUpStepsSnapshotTheBalancesWithTheLastBalancesAndTheDaysAmounts(String step, String table, String key, String groupHist,
                                                                            String groupKey) {
        // The history tables of the account tables also carry period_no, so their history insert
        // adds it with M12.
        String period = table.startsWith("gl_acct") ? ", period_no" : "";
        // Current balance 120, the backup of the day before at 50, and a group history for the run
        // date with 80 debit and 10 credit.
        sql("INSERT INTO " + table + " (" + key + ", " + KEYS + ", actual_bal, dr_actual_bal, cr_actual_bal) VALUES (1, " + KEY_VALUES
                        + ", 120, 120, 0)",
                "INSERT INTO " + table + "_hist (" + key + ", " + KEYS + ", actual_bal, dr_actual_bal, cr_actual_bal, backup_date" + period
                        + ") VALUES (1, " + KEY_VALUES + ", 50, 50, 0, '2026-12-15'" + (period.isEmpty() ? "" : ", 'M12'") + ")",
                "INSERT INTO " + groupHist + " (" + groupKey + ", " + KEYS + ", tran_date, backup_date, dr_tran_amt, cr_tran_amt) VALUES"
                        + " (1, " + KEY_VALUES + ", '2026-12-16', '2026-12-16', 80, 10)");
        assertEquals(200, runStep(step, "keyField", "branch").getStatusCodeValue());
        // The run date's backup takes actual_bal 120 from the live table, last_actual_bal 50 from
        // the earlier backup, and the day's amounts 80 and 10 from the group history.
        assertEquals(1, count(table + "_hist", "backup_date = '2026-12-16' AND actual_bal = 120 AND last_actual_bal = 50"
                + " AND dr_tran_amt = 80 AND cr_tran_amt = 10"));
    }

    @ParameterizedTest(name = "{0}")
    @CsvSource({"glBalDealStep, gl_post", "glBalDealBatchStep, bs_gl_post"})
    void balDealStepsBookTheDifferenceOfEachBranchToTheSuspenseAccount(String step, String table) {
        // A debit of 100 on 1001 and a credit of 60 on 2001 leave branch 01 unbalanced by 40.
        sql("UPDATE gl_system SET susp_liab_acct = '2241', susp_asset_acct = '1221'",
                "INSERT INTO " + table + " (index_id, branch, ccy, gl_code, cr_dr_ind, amount, post_date) VALUES"
                        + " (900001, '01', 'CNY', '1001', 'D', 100, '2026-12-16'), (900002, '01', 'CNY', '2001', 'C', 60, '2026-12-16')");
        assertEquals(200, runStep(step, "keyField", "branch").getStatusCodeValue());
        // The extra 40 of debit is balanced by a credit of 40 on the liability suspense subject
        // 2241, with event BALC.
        assertEquals(1, count(table, "gl_code = '2241' AND cr_dr_ind = 'C' AND amount = 40 AND event_type = 'BALC' AND branch = '01'"));
    }

    @ParameterizedTest(name = "{0}")
    @CsvSource({"multGroupToPostGroupStep, gl_post_group, amount", "multGroupToOldPostGroupStep, gl_post_group, amount",
            "multGroupToPostGroupPresumeStep, gl_post_group_presume, amount",
            "multGroupToOldPostGroupPresumeStep, gl_post_group_presume, amount",
            "multGroupToProdGroupStep, gl_prod_group, balance", "multGroupToOldProdGroupStep, gl_prod_group, balance",
            "multGroupToProdGroupPresumeStep, gl_prod_group_presume, balance",
            "multGroupToOldProdGroupPresumeStep, gl_prod_group_presume, balance"})
    void multGroupStepsRebuildTheBranchGroupsFromTheEntryGroups(String step, String table, String amount) {
        // Two groups of the day before from source branch 02: +100 on the debit side and -30 on
        // the credit side.
        sql("INSERT INTO gl_mult_group (index_id, source_branch, " + KEYS + ", tran_date, period_no, amount, dr_tran_amt, cr_tran_amt,"
                + " dr_tran_count, cr_tran_count) VALUES (1, '02', " + KEY_VALUES + ", '2026-12-15', 'M12', 100, 100, 0, 1, 0),"
                + " (2, '02', " + KEY_VALUES + ", '2026-12-15', 'M12', -30, 0, 30, 0, 1)");
        // The step runs twice, and the target still holds one row of 70, so a rerun does not add
        // the groups again.
        runStep(step, "keyField", "branch");
        assertEquals(200, runStep(step, "keyField", "branch").getStatusCodeValue());
        // The net is 100 - 30 = 70, under branch 01, with both sides' amounts and counts kept. The
        // amount parameter names the column, amount or balance, of the target table.
        assertEquals(1, count(table, "branch = '01' AND " + amount + " = 70 AND dr_tran_amt = 100 AND cr_tran_amt = 30"
                + " AND dr_tran_count = 1 AND cr_tran_count = 1"));
        assertEquals(1, count(table, "1 = 1"));
    }

    @Test
    void multGroupTruncateStepEmptiesTheEntryGroups() {
        // With gl_mult_group empty the step answers with an empty body. Once rows exist it answers
        // 200 and deletes all of them.
        assertTrue(runStep("multGroupTruncateStep", "keyField", "index_id").getBody().isEmpty());
        sql("INSERT INTO gl_mult_group (index_id, branch) VALUES (1, '01'), (2, '02')");
        assertEquals(200, runStep("multGroupTruncateStep", "keyField", "index_id").getStatusCodeValue());
        assertEquals(0, count("gl_mult_group", "1 = 1"));
    }

    @ParameterizedTest(name = "{0}")
    @CsvSource({"updGlAcctAggStep, gl_acct, branch, 01", "updMulGlAcctAggStep, mul_gl_acct, business_unit, BU1"})
    void aggStepsAddTheBalanceOfTheDaysSinceTheLastRun(String step, String table, String column, String value) {
        // The account starts with balance 1000 and aggregate 500.
        sql("INSERT INTO " + table + " (internal_key, " + column + ", actual_bal, agg_bal_ytd) VALUES (1, '" + value + "', 1000, 500)");
        assertEquals(200, runStep(step, "keyField", "internal_key").getStatusCodeValue());
        // The last run was the day before, so one day of 1000 is added: 500 + 1000 = 1500.
        // ytd_days is the run date's day of the year, 350.
        assertEquals(1, count(table, "agg_bal_ytd = 1500 AND ytd_days = 350"));
        // The next run crosses the year end, so the aggregate restarts. It becomes 1000 × 4 days =
        // 4000 rather than adding to 1500, and ytd_days is 4.
        systemDates("2026-12-31", "2027-01-04", "2027-01-05");
        assertEquals(200, runStep(step, "keyField", "internal_key").getStatusCodeValue());
        assertEquals(1, count(table, "agg_bal_ytd = 4000 AND ytd_days = 4"));
    }

    @ParameterizedTest(name = "{0}")
    @CsvSource({"updGlAcctStep, 2026-12-16", "updOldGlAcctStep, 2026-12-15"})
    void updGlAcctStepsOpenTheAccountsOfTheGroupsAndTheirMonthBase(String step, String tranDate) {
        // A plain group of 100 debit on tranDate, which is the run date or the day before
        // depending on the step.
        sql(String.format(GROUP, "gl_post_group", "", tranDate, ""));
        assertEquals(200, runStep(step, "keyField", "branch").getStatusCodeValue());
        // The account is opened active with balance 100 on the debit side and named after subject
        // 1001's description. The M12 month base gets net debit 100, with tran_date the first day
        // of the year, and the group is marked P.
        assertEquals(1, count("gl_acct", "gl_code = '1001' AND actual_bal = 100 AND dr_actual_bal = 100 AND acct_status = 'A'"
                + " AND acct_name = 'Cash'"));
        assertEquals(1, count("gl_month_base", "period_no = 'M12' AND year = '2026' AND net_amt_dr = 100 AND tran_date = '2026-01-01'"));
        assertEquals(1, count("gl_post_group", "status = 'P'"));
        // A second run leaves the balance at 100 rather than 200.
        runStep(step, "keyField", "branch");
        assertEquals(1, count("gl_acct", "actual_bal = 100"));
    }

    @Test
    void updGlAcctStepPostsAGroupOfTheDayBeforeToTheExistingAccountAndItsBackup() {
        // Account 7 already exists dormant (status N) with 20, and has a backup of the day before,
        // also at 20.
        sql(String.format(GROUP, "gl_post_group", "", "2026-12-15", ""),
                "INSERT INTO gl_acct (internal_key, " + KEYS + ", client_no, group_client, actual_bal, acct_status, acct_open_date)"
                        + " VALUES (7, " + KEY_VALUES + ", 'C01', 'G1', 20, 'N', '2026-12-01')",
                "INSERT INTO gl_acct_hist (internal_key, " + KEYS + ", actual_bal, backup_date) VALUES (7, " + KEY_VALUES + ", 20, '2026-12-15')");
        assertEquals(200, runStep("updGlAcctStep", "keyField", "branch").getStatusCodeValue());
        // The group of the day before adds 100 both to the account, now 120 and reactivated with
        // an open record flagged A, and to that day's backup, whose dr_tran_amt becomes 100.
        assertEquals(1, count("gl_acct", "internal_key = 7 AND actual_bal = 120 AND acct_status = 'A'"));
        assertEquals(1, count("gl_acct_open", "internal_key = 7 AND re_activate_flag = 'A'"));
        assertEquals(1, count("gl_acct_hist", "internal_key = 7 AND actual_bal = 120 AND dr_tran_amt = 100"));
    }

    @Test
    void updGlAcctStepOpensAJanuaryMonthFromTheYearEndOfTheYearBefore() {
        // The run date moves to the start of a new year, with period M1 in the group.
        systemDates("2027-01-04", "2027-01-05", "2027-01-06");
        // The previous year's YM row holds a begin debit of 80.
        sql(String.format(GROUP, "gl_post_group", "", "2027-01-05", "").replace("'M12'", "'M1'"),
                "INSERT INTO gl_month_base (branch, ccy, gl_code, profit_center, company, system_id, period_no, year, tran_date, begin_bal_dr,"
                        + " begin_bal_cr, net_amt_dr, net_amt_cr) VALUES ('01', 'CNY', '1001', '99', 'C1', 'RB', 'YM', '2026', '2026-01-01', 80,"
                        + " 0, 0, 0)");
        assertEquals(200, runStep("updGlAcctStep", "keyField", "branch").getStatusCodeValue());
        // The new year's M1 row begins at 80, carried from YM, and adds the group's net debit of
        // 100.
        assertEquals(1, count("gl_month_base", "period_no = 'M1' AND year = '2027' AND begin_bal_dr = 80 AND net_amt_dr = 100"));
    }

    @Test
    void updGlAcctStepStopsOnAGroupWhoseSubjectIsUnknown() {
        // Subject 9999 has no gl_subject row.
        sql(String.format(GROUP, "gl_post_group", "", "2026-12-16", "").replace("'1001'", "'9999'"));
        // The step fails with COMMON0001 and marks no group P.
        assertTrue(runStepError("updGlAcctStep", "keyField", "branch").contains("COMMON0001"));
        assertEquals(0, count("gl_post_group", "status = 'P'"));
    }

    @ParameterizedTest(name = "{0}")
    @CsvSource({"updGlAcctPresumeStep, 2026-12-16", "updOldGlAcctPresumeStep, 2026-12-15"})
    void updGlAcctPresumeStepsOpenThePresumedAccountsAndArchiveTheGroups(String step, String tranDate) {
        // A presumed group with source_branch 02.
        sql(String.format(GROUP, "gl_post_group_presume", ", source_branch", tranDate, ", '02'"));
        assertEquals(200, runStep(step).getStatusCodeValue());
        // The presumed account keeps source_branch 02 with balance 100. The group is moved to the
        // presume history with status P and a batch number, leaving the presume table empty.
        assertEquals(1, count("gl_acct_presume", "source_branch = '02' AND actual_bal = 100 AND dr_actual_bal = 100 AND acct_status = 'A'"));
        assertEquals(1, count("gl_post_group_hist_presume", "index_id = 1 AND status = 'P' AND batch_no IS NOT NULL"));
        assertEquals(0, count("gl_post_group_presume", "1 = 1"));
    }

    @ParameterizedTest(name = "{0}")
    @CsvSource({"updMulGlAcctStep, 2026-12-15, 1", "updOldMulGlAcctStep, 2026-12-15, 0"})
    void updMulGlAcctStepsPostTheEntriesToTheMultiLayerAccounts(String step, String postDate, int histDays) {
        // A debit of 100 and a credit of 30 on BU1's 1001 dated postDate, with balance_way A on
        // 1001 and an M11 month base of begin debit 100 and net debit 30.
        sql("INSERT INTO mul_gl_post (index_id, business_unit, branch, gl_code, seq_no, profit_center, company, cr_dr_ind, amount,"
                + " post_date, status) VALUES (1, 'BU1', '01', '1001', '1', '99', 'C1', 'D', 100, '" + postDate + "', 'O'),"
                + " (2, 'BU1', '01', '1001', '1', '99', 'C1', 'C', 30, '" + postDate + "', 'O')",
                "UPDATE gl_subject SET balance_way = 'A' WHERE subject_code = '1001'",
                "INSERT INTO mul_gl_month_base (business_unit, branch, gl_code, profit_center, company, period_no, year, begin_bal_dr,"
                        + " begin_bal_cr, net_amt_dr, net_amt_cr) VALUES ('BU1', '01', '1001', '99', 'C1', 'M11', '2026', 100, 0, 30, 0)");
        assertEquals(200, runStep(step).getStatusCodeValue());
        // The account nets 100 - 30 = 70 while keeping both sides.
        assertEquals(1, count("mul_gl_acct", "actual_bal = 70 AND dr_actual_bal = 100 AND cr_actual_bal = 30"));
        assertEquals(1, count("mul_gl_month_base", "period_no = 'M12' AND year = '2026' AND net_amt_dr = 100 AND net_amt_cr = 30"));
        // The M12 row opens at 100 + 30 = 130 carried from M11, and takes the new entries as its
        // net amounts.
        assertEquals(1, count("mul_gl_month_base", "period_no = 'M12' AND begin_bal_dr = 130 AND begin_bal_cr = 0"));
        // Only updMulGlAcctStep writes a backup for the day before; the Old step writes none, as
        // histDays 1 and 0 show.
        assertEquals(histDays, count("mul_gl_acct_hist", "backup_date = '2026-12-15' AND actual_bal = 70"));
        // Both entries end with status P.
        assertEquals(2, count("mul_gl_post", "status = 'P'"));
    }

    @Test
    void updGlMonthBaseStepOpensTheNewMonthAfterAMonthEnd() {
        sql("INSERT INTO gl_month_base (branch, ccy, gl_code, profit_center, company, system_id, period_no, year, begin_bal_dr, begin_bal_cr,"
                + " net_amt_dr, net_amt_cr) VALUES ('01', 'CNY', '1001', '99', 'C1', 'RB', 'M11', '2026', 100, 0, 30, 0)");
        // On a run date inside the month the step returns an empty body.
        assertTrue(runStep("updGlMonthBaseStep", "keyField", "branch").getBody().isEmpty());
        // The run date moves to the first day of a month, with period M12.
        systemDates("2026-11-30", "2026-12-01", "2026-12-02");
        sql("UPDATE gl_system SET period_no = 'M12'");
        assertEquals(200, runStep("updGlMonthBaseStep", "keyField", "branch").getStatusCodeValue());
        runStep("updGlMonthBaseStep", "keyField", "branch");
        // M12 opens with a begin debit of 100 + 30 = 130 and net 0, and the second run still
        // leaves exactly one such row.
        assertEquals(1, count("gl_month_base", "period_no = 'M12' AND year = '2026' AND begin_bal_dr = 130 AND net_amt_dr = 0"));
    }

    @Test
    void updMulGlMonthBaseStepOpensTheNewMonthAfterAMonthEnd() {
        // Credit subject 2001 has begin credit 50 and net credit 20 for M11.
        sql("INSERT INTO mul_gl_month_base (business_unit, branch, gl_code, profit_center, company, period_no, year, begin_bal_dr,"
                + " begin_bal_cr, net_amt_dr, net_amt_cr) VALUES ('BU1', '01', '2001', '99', 'C1', 'M11', '2026', 0, 50, 0, 20)");
        systemDates("2026-11-30", "2026-12-01", "2026-12-02");
        assertEquals(200, runStep("updMulGlMonthBaseStep").getStatusCodeValue());
        // M12 begins at 50 + 20 = 70 on the credit side, with net 0.
        assertEquals(1, count("mul_gl_month_base", "period_no = 'M12' AND year = '2026' AND begin_bal_cr = 70 AND net_amt_cr = 0"));
    }

    @Test
    void updGlProdMonthStepOpensTheProductMonthBaseFromTheBalances() {
        // Two product balances of -40 and -30 on the credit subject 2001.
        sql("INSERT INTO gl_prod_bal (index_id, " + KEYS + ", actual_bal) VALUES (1, " + KEY_VALUES.replace("1001", "2001") + ", -40),"
                + " (2, " + KEY_VALUES.replace("1001", "2001") + ", -30)");
        systemDates("2026-11-30", "2026-12-01", "2026-12-02");
        sql("UPDATE gl_system SET period_no = 'M12'");
        assertEquals(200, runStep("updGlProdMonthStep", "keyField", "branch").getStatusCodeValue());
        // Together they give -70, which lands as a begin credit of 70, with begin debit 0, for
        // M12.
        assertEquals(1, count("gl_prod_month", "gl_code = '2001' AND period_no = 'M12' AND year = '2026' AND begin_bal_cr = 70"
                + " AND begin_bal_dr = 0"));
    }
}

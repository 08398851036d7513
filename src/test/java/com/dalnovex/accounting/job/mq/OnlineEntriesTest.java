/*
 * Exercises intra-account entries over HTTP, the intra-account and lending batch steps, and the
 * posting and transaction entries reached both over HTTP and through RabbitMQ. Each test starts
 * from two intra accounts of product P1 at branch 01, inserted after the listed tables are
 * emptied, with only account 1 due for capitalisation on the run date. HTTP tests send JSON
 * through the shared rest client. Queue tests publish with the RabbitTemplate and then poll with
 * awaitRows, because the consumers write their rows on their own threads. The expected balances
 * and interest amounts follow from the seeded amounts and rates.
 */
package com.dalnovex.accounting.job.mq;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalnovex.accounting.job.BatchTestSupport;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.amqp.rabbit.core.RabbitTemplate;

/**
 * The intra-account entries and steps, and the posting and transaction entries (HTTP and MQ), on run date
 * 2026-12-16 with account 1 (A001, balance 1000.00, 3.6%, capitalised today) and account 2 (A002, due later).
 */
class OnlineEntriesTest extends BatchTestSupport {

    /**
     * A JSON transaction of system RB on the run date, with amount type PRI, status ZHC, branch 01
     * and CNY. The placeholders are glSeqNo, amount, reference and busiProd. Tests turn it into an
     * undefined system by replacing "RB" with "XY".
     */
    private static final String TRAN = "{\"systemId\":\"RB\",\"glSeqNo\":\"%s\",\"tranDate\":\"2026-12-16\",\"amount\":%s,"
            + "\"amtType\":\"PRI\",\"accountingStatus\":\"ZHC\",\"reference\":\"%s\",\"busiProd\":\"%s\",\"branch\":\"01\",\"ccy\":\"CNY\"}";

    /**
     * Used to publish messages straight to the exchanges and routing keys the consumers listen on.
     */
    @Resource
    private RabbitTemplate rabbitTemplate;

    @BeforeEach
    void data() {
        systemDates("2026-12-15", "2026-12-16", "2026-12-17");
        sql("UPDATE gl_system SET batch_finished_flag = 'Y', muti_settle_mode = '0'");
        for (String table : new String[]{"gl_intra_acct", "gl_tran_hist", "gl_prod_define", "bs_gl_post", "bs_gl_post_source",
                "bs_gl_tran_hist", "bs_gl_tran_hist_source", "gl_error_tran_hist", "gl_error_log", "gl_error_post_hist",
                "gl_intra_acct_para", "gl_intra_acct_monitor", "gl_intra_lending", "gl_source_system_def", "gl_prod_accounting",
                "gl_tax_rate_define", "bs_gl_tax_post", "gl_subject", "gl_fm_branch"}) {
            sql("DELETE FROM " + table);
        }
        // Account 1 has balance 1000.00, rate 3.6, accrued 5.00 and is due on the run date.
        // Account 2 has 500.00 and is due later. Every sum checked below starts from these values.
        sql("INSERT INTO gl_intra_acct (internal_key, base_acct_no, prod_type, branch, ccy, gl_code, int_gl_code, accr_gl_code,"
                        + " actual_bal, int_rate, int_accrued, next_cycle_date) VALUES (1, 'A001', 'P1', '01', 'CNY', '2001', '5001', '2201',"
                        + " 1000.00, 3.6, 5.00, '2026-12-16'), (2, 'A002', 'P1', '01', 'CNY', '2001', '5001', '2201', 500.00, 3.6, 1.00, '2027-03-16')",
                "INSERT INTO gl_source_system_def (system_id, hist_journal_flag) VALUES ('RB', 'N')",
                "INSERT INTO gl_prod_accounting (prod_type, accounting_status, gl_code, settle_gl_code) VALUES ('LOAN', 'ALL', '1301', '2011')",
                "INSERT INTO gl_fm_branch (branch, accounting_branch_flag) VALUES ('01', 'Y')",
                "INSERT INTO gl_subject (subject_code) VALUES ('1301'), ('2011')");
    }

    /**
     * Reads the balance as a BigDecimal, so assertions compare scale too: under equals, 970.00 and
     * 970 differ.
     */
    private BigDecimal balance(int internalKey) {
        return jdbc.queryForObject("SELECT actual_bal FROM gl_intra_acct WHERE internal_key = " + internalKey, BigDecimal.class);
    }

    /**
     * Posts JSON and reads the answer as a Map. Numeric fields are cast to Number by the caller.
     */
    private Map<String, Object> post(String path, String json) {
        return rest.postForObject(path, jsonEntity(json), Map.class);
    }

    private static org.springframework.http.HttpEntity<String> jsonEntity(String json) {
        org.springframework.http.HttpHeaders headers = new org.springframework.http.HttpHeaders();
        headers.setContentType(org.springframework.http.MediaType.APPLICATION_JSON);
        return new org.springframework.http.HttpEntity<>(json, headers);
    }

    /** Waits up to ten seconds for a consumer to leave rows. */
    private void awaitRows(String table, String where) throws InterruptedException {
        // The loop stops quietly after 100 polls of 100 ms, throwing nothing, so the assertion
        // that follows reports the failure.
        for (int i = 0; i < 100 && count(table, where) == 0; i++) {
            Thread.sleep(100);
        }
    }

    @Test
    void creditAddsToTheBalanceAndRecordsTheTransaction() {
        // The account is found by baseAcctNo, and actualBal in the answer is 1000 + 100.
        Map<String, Object> out = post("/fin/intra/credit", "{\"baseAcctNo\":\"A001\",\"tranAmt\":100}");
        assertEquals(1100.0, ((Number) out.get("actualBal")).doubleValue());
        assertEquals(1, count("gl_tran_hist", "internal_key = 1 AND cr_dr_ind = 'C' AND tran_amt = 100 AND tran_date = '2026-12-16'"));
    }

    @Test
    void debitTakesFromTheBalance() {
        // Here the account is found by internalKey instead: 1000.00 - 30 leaves 970.00.
        post("/fin/intra/debit", "{\"internalKey\":1,\"tranAmt\":30}");
        assertEquals(new BigDecimal("970.00"), balance(1));
    }

    @Test
    void aBatchUpdatedProductOnlyRecordsTheTransactionOnline() {
        // Setting BAL_UPD_TYPE to B for product P1 leaves the balance at 1000.00 and marks the
        // history row bal_upd_flag N, for the batch step to apply later.
        sql("INSERT INTO gl_prod_define VALUES ('P1', 'BAL_UPD_TYPE', 'B')");
        post("/fin/intra/credit", "{\"baseAcctNo\":\"A001\",\"tranAmt\":100}");
        assertEquals(new BigDecimal("1000.00"), balance(1));
        assertEquals(1, count("gl_tran_hist", "bal_upd_flag = 'N'"));
    }

    @Test
    void theQueryAnswersTheTransactionsOfTheDates() {
        sql("INSERT INTO gl_tran_hist (seq_no, internal_key, base_acct_no, cr_dr_ind, tran_amt, tran_date) VALUES"
                + " (1, 1, 'A001', 'C', 10, '2026-12-01'), (2, 1, 'A001', 'D', 20, '2026-12-10'), (3, 2, 'A002', 'C', 30, '2026-12-10')");
        // The dates go as yyyyMMdd query parameters and the account goes in the body. Row 1 lies
        // before startDate and row 3 belongs to A002, so only row 2 answers.
        List<?> rows = rest.postForObject("/query/intra/tranHist?startDate=20261205&endDate=20261216",
                jsonEntity("{\"baseAcctNo\":\"A001\"}"), List.class);
        assertEquals(1, rows.size());
        assertEquals(2, ((Map<?, ?>) rows.get(0)).get("seqNo"));
    }

    @Test
    void glIntraAccrStepAccruesADayOfInterestOnce() {
        // Account 1 gains a day's interest of 0.10 on 1000.00 at 3.6%, from 5.00 to 5.10, and
        // last_accr_date becomes the run date. Without INT_CALC_TYPE no entry is posted.
        runStep("glIntraAccrStep", "keyField", "internal_key");
        assertEquals(1, count("gl_intra_acct", "internal_key = 1 AND int_accrued = 5.10 AND last_accr_date = '2026-12-16'"));
        assertEquals(0, count("bs_gl_post", "1 = 1"));
    }

    @Test
    void aDoubleDirectAccrualAlsoPostsTheInterest() {
        // With INT_CALC_TYPE 2 the same 0.10 is also booked: a debit to interest subject 5001 and
        // a credit to accrual subject 2201, at branch 01.
        sql("INSERT INTO gl_prod_define VALUES ('P1', 'INT_CALC_TYPE', '2')");
        runStep("glIntraAccrStep", "keyField", "internal_key");
        assertEquals(1, count("bs_gl_post", "gl_code = '5001' AND cr_dr_ind = 'D' AND amount = 0.10 AND branch = '01'"));
        assertEquals(1, count("bs_gl_post", "gl_code = '2201' AND cr_dr_ind = 'C' AND amount = 0.10"));
    }

    @Test
    void glIntraCaptStepCapitalisesTheAccountsDueToday() {
        // Account 1 is due today. Its accrued 5.00 is added to 1000.00, giving 1005.00; the
        // accrual resets to 0, the next cycle moves three months on, and a credit history row of
        // 5.00 is written. Account 2, due later, keeps 500.00.
        runStep("glIntraCaptStep", "keyField", "internal_key");
        assertEquals(1, count("gl_intra_acct", "internal_key = 1 AND actual_bal = 1005.00 AND int_accrued = 0 AND next_cycle_date = '2027-03-16'"));
        assertEquals(1, count("gl_intra_acct", "internal_key = 2 AND actual_bal = 500.00"));
        assertEquals(1, count("gl_tran_hist", "internal_key = 1 AND cr_dr_ind = 'C' AND tran_amt = 5.00"));
    }

    @Test
    void glIntraAcctMonitorStepMarksKnownAccountsAndRecordsOthers() {
        // A001 is listed in gl_intra_acct_para and B9 is not; both have a transaction on the run
        // date.
        sql("INSERT INTO gl_intra_acct_para VALUES ('A001', NULL)",
                "INSERT INTO bs_gl_tran_hist (system_id, gl_seq_no, tran_date, index_id, amount, base_acct_no) VALUES"
                        + " ('RB', 'S1', '2026-12-16', 11, 10, 'A001'), ('RB', 'S2', '2026-12-16', 12, 20, 'B9')");
        runStep("glIntraAcctMonitorStep", "keyField", "gl_seq_no");
        // The known account gets its last_tran_date set, while the unknown one gets a monitor row
        // with its index_id and amount.
        assertEquals(1, count("gl_intra_acct_para", "base_acct_no = 'A001' AND last_tran_date = '2026-12-16'"));
        assertEquals(1, count("gl_intra_acct_monitor", "index_id = 12 AND base_acct_no = 'B9' AND tran_amt = 20"));
    }

    @Test
    void glIntraBatchUpdBalStepAppliesTheWaitingTransactions() {
        // A credit of 30 and a debit of 100 wait with bal_upd_flag N: 1000 + 30 - 100 = 930.00,
        // and both flags are cleared.
        sql("INSERT INTO gl_tran_hist (seq_no, internal_key, cr_dr_ind, tran_amt, tran_date, bal_upd_flag) VALUES"
                + " (1, 1, 'C', 30, '2026-12-16', 'N'), (2, 1, 'D', 100, '2026-12-16', 'N')");
        runStep("glIntraBatchUpdBalStep", "keyField", "internal_key");
        assertEquals(new BigDecimal("930.00"), balance(1));
        assertEquals(0, count("gl_tran_hist", "bal_upd_flag = 'N'"));
    }

    @Test
    void intraLendingStepAccruesTheLendingsInTheirTerm() {
        // L1 runs across the run date, and L2 starts the day after it.
        sql("INSERT INTO gl_intra_lending (lending_no, amount, int_rate, start_date, maturity_date, status) VALUES"
                + " ('L1', 360000, 3.6, '2026-12-01', '2026-12-31', 'A'), ('L2', 360000, 3.6, '2026-12-17', '2026-12-31', 'A')");
        runStep("intraLendingStep");
        // The 36.00 of L1 equals 360000 × 3.6% / 360, one day's interest. L2 is not yet in its
        // term and keeps accr_int NULL.
        assertEquals(1, count("gl_intra_lending", "lending_no = 'L1' AND accr_int = 36.00"));
        assertEquals(1, count("gl_intra_lending", "lending_no = 'L2' AND accr_int IS NULL"));
    }

    @Test
    void intraLendingRecStepRecoversTheMaturedLendings() {
        // L1 matures on the run date, and L2 matures later.
        sql("INSERT INTO gl_intra_lending (lending_no, amount, int_rate, start_date, maturity_date, status) VALUES"
                + " ('L1', 100, 3.6, '2026-12-01', '2026-12-16', 'A'), ('L2', 100, 3.6, '2026-12-01', '2026-12-31', 'A')");
        runStep("intraLendingRecStep");
        // The matured L1 turns from A to C, with rec_date set to the run date; L2 stays A.
        assertEquals(1, count("gl_intra_lending", "lending_no = 'L1' AND status = 'C' AND rec_date = '2026-12-16'"));
        assertEquals(1, count("gl_intra_lending", "lending_no = 'L2' AND status = 'A'"));
    }

    @Test
    void theTransactionEntryPostsAndSplitsTheTaxAndRecordsFailures() {
        // Tax rate 0.06 on subject 2011, with the tax booked to 2221.
        sql("INSERT INTO gl_tax_rate_define (gl_code, tax_rate, tax_gl_code) VALUES ('2011', 0.06, '2221')");
        // S1 of product LOAN, amount 106, and S2 of product NOPE, which has no accounting rule, go
        // in one request. The answer is FAILURE!!!, yet S1 is still posted.
        String answer = rest.postForObject("/nfin/post/create", jsonEntity("[" + String.format(TRAN, "S1", 106, "R1", "LOAN")
                + "," + String.format(TRAN, "S2", 50, "R2", "NOPE") + "]"), String.class);
        assertEquals("FAILURE!!!", answer);
        // The 106 is debited to 1301 and split on the credit side: 106 / 1.06 = 100 is credited to
        // 2011, and 6 is booked to 2221 and recorded as tax.
        assertEquals(1, count("bs_gl_post", "reference = 'R1' AND gl_code = '1301' AND cr_dr_ind = 'D' AND amount = 106"));
        assertEquals(1, count("bs_gl_post", "reference = 'R1' AND gl_code = '2011' AND cr_dr_ind = 'C' AND amount = 100"));
        assertEquals(1, count("bs_gl_post", "reference = 'R1' AND gl_code = '2221' AND amount = 6"));
        assertEquals(1, count("bs_gl_tax_post", "reference = 'R1' AND tax_amt = 6"));
        // Both transactions are kept as source rows. S2 also gets an error row with code
        // GENPOST0002 under batch MQ, plus a log row.
        assertEquals(2, count("bs_gl_tran_hist_source", "system_id = 'RB'"));
        assertEquals(1, count("gl_error_tran_hist", "gl_seq_no = 'S2' AND error_desc LIKE 'GENPOST0002%' AND batch_no = 'MQ'"));
        assertEquals(1, count("gl_error_log", "gl_seq_no = 'S2'"));
    }

    @Test
    void aResentTransactionIsLoggedAsADuplicate() {
        // Sending the same transaction twice keeps a single pair of entries for R1 and logs the
        // repeat in gl_error_log.
        String tran = "[" + String.format(TRAN, "S1", 10, "R1", "LOAN") + "]";
        assertEquals("SUCCESS!!!", rest.postForObject("/nfin/post/create", jsonEntity(tran), String.class));
        rest.postForObject("/nfin/post/create", jsonEntity(tran), String.class);
        assertEquals(2, count("bs_gl_post", "reference = 'R1'"));
        assertEquals(1, count("gl_error_log", "gl_seq_no = 'S1' AND error_desc LIKE '%重复%'"));
        // Replacing system RB with XY, which has no gl_source_system_def row, makes the entry
        // answer FAILURE!!!.
        assertEquals("FAILURE!!!", rest.postForObject("/nfin/post/create", jsonEntity(tran.replace("\"RB\"", "\"XY\"")), String.class));
    }

    @Test
    void aTransactionOfTheRunDateIsOnlyLoggedWhileTheBatchRuns() {
        // With batch_finished_flag N, a transaction of the run date goes only to the error log,
        // and no entries are posted.
        sql("UPDATE gl_system SET batch_finished_flag = 'N'");
        rest.postForObject("/nfin/post/create", jsonEntity("[" + String.format(TRAN, "S1", 10, "R1", "LOAN") + "]"), String.class);
        assertEquals(0, count("bs_gl_post", "reference = 'R1'"));
        assertEquals(1, count("gl_error_log", "gl_seq_no = 'S1'"));
    }

    @Test
    void theTransactionConsumerPostsAndAFailedMessageLeavesNothing() throws InterruptedException {
        // System RB's rows are written before the undefined system XY fails the message.
        rabbitTemplate.convertAndSend("TRAN_HIST_TO_AC", "EC_TRAN_HIST", "[" + String.format(TRAN, "S1", 10, "R1", "LOAN") + ","
                + String.format(TRAN, "S3", 10, "R3", "LOAN").replace("\"RB\"", "\"XY\"") + "]");
        // A second message carries S2 alone; awaitRows then waits for the two entries of R2.
        rabbitTemplate.convertAndSend("TRAN_HIST_TO_AC", "EC_TRAN_HIST", "[" + String.format(TRAN, "S2", 10, "R2", "LOAN") + "]");
        awaitRows("bs_gl_post", "reference = 'R2'");
        assertEquals(2, count("bs_gl_post", "reference = 'R2'"));
        // No source row for S1 remains, so the whole first message is undone, not only its XY
        // part.
        assertEquals(0, count("bs_gl_tran_hist_source", "gl_seq_no = 'S1'"));
    }

    @Test
    void thePostingConsumerSavesTheEntriesAndRecordsTheRefusedOnes() throws InterruptedException {
        // Posting entry template whose placeholders are reference and branch; each entry is a
        // debit of 5 on 1301 for system RB.
        String entry = "{\"reference\":\"%s\",\"branch\":\"%s\",\"ccy\":\"CNY\",\"glCode\":\"1301\",\"crDrInd\":\"D\",\"amount\":5,"
                + "\"postDate\":\"2026-12-16\",\"systemId\":\"RB\"}";
        // P1 at branch 01 and P2 at branch 99 travel in one message on routing key EC_Gl_POST.
        rabbitTemplate.convertAndSend("POST_TO_AC", "EC_Gl_POST", "[" + String.format(entry, "P1", "01") + ","
                + String.format(entry, "P2", "99") + "]");
        awaitRows("gl_error_post_hist", "reference = 'P2'");
        // P1 is saved open (status O) as an INP POST entry, and both entries are kept as source.
        // P2 is refused with ENTRY0003 under batch MQ.
        assertEquals(1, count("bs_gl_post", "reference = 'P1' AND status = 'O' AND data_flag = 'INP' AND data_type = 'POST'"));
        assertEquals(2, count("bs_gl_post_source", "1 = 1"));
        assertTrue(count("gl_error_post_hist", "reference = 'P2' AND error_desc LIKE 'ENTRY0003%' AND batch_no = 'MQ'") == 1);
    }
}

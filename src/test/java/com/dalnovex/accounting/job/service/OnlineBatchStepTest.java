/*
 * Runs the online batch-accounting step end to end. A test writes an AES-encrypted pipe-delimited
 * file at the path the step reads, runs the step with a JSON request as a parameter, and counts
 * rows in gl_batch_header_group, bs_gl_post and batch_online_check. data() seeds one branch, two
 * subjects that differ in manual_account, one ledger account and the account parameter for system
 * RB with source type OL.
 */
package com.dalnovex.accounting.job.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dalnovex.accounting.job.BatchTestSupport;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The online batch-accounting step: system RB uploads batch.xls, encrypted, to the file server's /TLE/tle101/.
 */
class OnlineBatchStepTest extends BatchTestSupport {

    /**
     * Request handed to the step as online.batch.attrparam. Its fileName batch.xls must match the
     * file upload() writes, and its systemId RB with sourceType OL matches the gl_account_param
     * row.
     */
    private static final String REQUEST = "{\"sysHead\":{\"systemId\":\"RB\",\"tranDate\":\"20261216\",\"seqNo\":\"S1\",\"branchId\":\"01\","
            + "\"userId\":\"U1\",\"sourceType\":\"OL\"},\"body\":{\"fileName\":\"batch.xls\",\"tranDate\":\"20261216\",\"ccy\":\"CNY\","
            + "\"narrative\":\"N\",\"batchDesc\":\"batch.xls\"}}";

    @BeforeEach
    void data() {
        systemDates("2026-12-15", "2026-12-16", "2026-12-17");
        for (String table : new String[]{"gl_fm_branch", "gl_subject", "gl_acct", "bs_gl_post", "gl_account_param", "gl_batch_header_group",
                "gl_batch_detail_group", "batch_online_check"}) {
            sql("DELETE FROM " + table);
        }
        // Subject 1001 allows manual accounting and 1002 does not. Account GA1 carries code 2001
        // and seq_no 3, which the posting made by account number takes over.
        sql("INSERT INTO gl_fm_branch (branch, internal_client, tran_br_ind) VALUES ('01', 'IC01', 'Y')",
                "INSERT INTO gl_subject (subject_code, manual_account, subject_status) VALUES ('1001', 'Y', 'A'), ('1002', 'N', 'A')",
                "INSERT INTO gl_acct (internal_key, gl_acct_no, branch, ccy, gl_code, seq_no) VALUES (1, 'GA1', '01', 'CNY', '2001', '3')",
                "INSERT INTO gl_account_param (system_id, source_type, tran_type) VALUES ('RB', 'OL', 'PLJZ')");
    }

    /**
     * Encrypts the content with AES/ECB/PKCS5Padding and writes it to the absolute path
     * /TLE/tle101/batch.xls, creating the folders first.
     */
    private void upload(String content) throws Exception {
        // The 32-byte SHA-256 digest of a fixed string is cut to 16 bytes, giving an AES-128 key.
        // The file can only be read back with that same key.
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest("<FILE_DECRYPT_KEY>".getBytes(StandardCharsets.UTF_8)), 16);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        Path file = Paths.get("/TLE/tle101/batch.xls");
        Files.createDirectories(file.getParent());
        Files.write(file, cipher.doFinal(content.getBytes(StandardCharsets.UTF_8)));
    }

    private void run() {
        // Runs with key field gl_index_id, batch B1 and job run J1; the summary row is looked up
        // by J1 afterwards.
        assertEquals(200, runStep("batchGlRecordOnlineStep", "keyField", "gl_index_id", "online.batch.attrparam", REQUEST, "batchNo", "B1",
                "batchType", "online", "jobRunId", "J1", "fileConvertName", "batchGlRecord").getStatusCodeValue());
    }

    @Test
    void batchGlRecordOnlineStepPostsTheBalancedGroupsAndCountsTheItems() throws Exception {
        // Group 01 balances a 100 debit on code 1001 against a 100 credit on account GA1, so it is
        // posted. Group 02 also balances, but its first row uses 1002, which forbids manual
        // accounting, so the whole group fails. The last line repeats the file name.
        upload("01|1||01|1001|D|100|in\n01|2|GA1|||C|100|out\n02|1||01|1002|D|5|manual\n02|2||01|1001|C|5|\nbatch.xls\n");
        run();
        assertEquals(1, count("gl_batch_header_group", "group_no = '01' AND batch_status = 'S' AND dr_amt = 100 AND cr_no_items = 1"));
        assertEquals(1, count("gl_batch_header_group", "group_no = '02' AND batch_status = 'F' AND error_desc LIKE '%第02组第1行-上送科目号不允许手工批量记账%'"));
        assertEquals(1, count("bs_gl_post", "gl_code = '1001' AND branch = '01' AND client_no = 'IC01' AND cr_dr_ind = 'D' AND amount = 100"));
        assertEquals(1, count("bs_gl_post", "gl_code = '2001' AND seq_no = '3' AND cr_dr_ind = 'C' AND amount = 100 AND source_type = 'OL'"));
        // Only group 01's two rows reach bs_gl_post.
        assertEquals(2, count("bs_gl_post", "1 = 1"));
        // All four item lines count in total_number, two each in success and failure. The run
        // itself still ends with status S.
        assertEquals(1, count("batch_online_check", "job_run_id = 'J1' AND total_number = 4 AND success_number = 2 AND failure_number = 2 AND tran_status = 'S'"));
    }

    @Test
    void aFileThatDoesNotParseLeavesOneHeaderInStatusP() throws Exception {
        // The amount x cannot be parsed, so the file is rejected as a whole. One header in status
        // P remains, nothing is posted, and the check row counts zero items.
        upload("01|1||01|1001|D|x|in\nbatch.xls\n");
        run();
        assertEquals(1, count("gl_batch_header_group", "batch_no = 'B1' AND batch_status = 'P' AND file_name = 'batch.xls'"));
        assertEquals(0, count("bs_gl_post", "1 = 1"));
        assertEquals(1, count("batch_online_check", "job_run_id = 'J1' AND total_number = 0 AND tran_status = 'S'"));
    }
}

/*
 * Runs the backup-and-clean batch steps on small MySQL-syntax tables and checks which rows they
 * copy or delete and which statuses and dates they set on gl_backup_clean_param. data() resets the
 * shared tables and system dates before each test. param() or partitionedTable() then adds one
 * parameter row, whose type codes and segment flags pick the path a step takes. Each test runs one
 * step through runStep, runStepError or the REST endpoints and counts the resulting rows. The
 * check-step tests depend on call order: the check fails first and passes only after the step it
 * checks has run.
 */
package com.dalnovex.accounting.job.service.backupClean;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalnovex.accounting.job.BatchTestSupport;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.ResponseEntity;

/**
 * The backup-and-clean steps on a table bk_tran of four rows: three dated before the retain date
 * (run date 2026-12-16 less 30 days), one after.
 */
class BackupCleanStepsTest extends BatchTestSupport {

    /**
     * Holds only the column list. Callers append one VALUES tuple, so param() and
     * partitionedTable() must give their values in exactly this column order.
     */
    private static final String PARAM = "INSERT INTO gl_backup_clean_param (base_table_name, hist_table_name, class_name,"
            + " field_name, segment_size, frequency, retain_time_limit, next_date, backup_type, backup_segment_flag,"
            + " backup_segment_id, backup_sql_id, clean_type, clean_segment_flag, clean_segment_id, clean_sql_id) VALUES ";

    @BeforeEach
    void data() {
        // With retain_time_limit 30D, run date 2026-12-16 gives the retain date 2026-11-16. The
        // parameter rows set next_date to the run date, so they are due.
        systemDates("2026-12-15", "2026-12-16", "2026-12-17");
        // The tables outlive each test (CREATE IF NOT EXISTS), so every one is emptied here. The
        // three old rows span both accounting branches: ids 1 and 3 in branch 01, id 2 in branch
        // 02.
        sql("CREATE TABLE IF NOT EXISTS bk_tran (id INT PRIMARY KEY, branch VARCHAR(10), tran_date DATE, tran_timestamp DATETIME(6))",
                "CREATE TABLE IF NOT EXISTS bk_tran_hist LIKE bk_tran",
                "DELETE FROM bk_tran", "DELETE FROM bk_tran_hist", "DELETE FROM gl_backup_clean_param", "DELETE FROM gl_fm_branch",
                "INSERT INTO bk_tran VALUES (1, '01', '2026-01-01', '2026-01-01 10:00:00'), (2, '02', '2026-02-01', '2026-02-01 10:00:00'),"
                        + " (3, '01', '2026-03-01', '2026-03-01 10:00:00'), (4, '01', '2026-12-16', '2026-12-16 10:00:00')",
                "INSERT INTO gl_fm_branch (branch, accounting_branch_flag) VALUES ('01', 'Y'), ('02', 'Y')");
    }

    /** bk_part: one partition a day around the retain date 2026-11-16, two rows in each. */
    private void partitionedTable() {
        // Each retain-side date falls in its own partition: 2026-11-15 rows in p20261115 and
        // 2026-11-16 rows in p20261116. The history table is not partitioned. The parameter row
        // uses segment size 10, type 01 for both backup and clean, and no segmenting.
        sql("CREATE TABLE IF NOT EXISTS bk_part (id INT, tran_date DATE, PRIMARY KEY (id, tran_date))"
                        + " PARTITION BY RANGE COLUMNS (tran_date) (PARTITION p20261115 VALUES LESS THAN ('2026-11-16'),"
                        + " PARTITION p20261116 VALUES LESS THAN ('2026-11-17'), PARTITION pmax VALUES LESS THAN (MAXVALUE))",
                "CREATE TABLE IF NOT EXISTS bk_part_hist (id INT, tran_date DATE, PRIMARY KEY (id, tran_date))",
                "DELETE FROM bk_part", "DELETE FROM bk_part_hist",
                "INSERT INTO bk_part VALUES (1, '2026-11-15'), (2, '2026-11-15'), (3, '2026-11-16'), (4, '2026-11-16')",
                PARAM + "('bk_part', 'bk_part_hist', 'com.dalnovex.comet.dao.model.BasePo', 'id', 10, '1D', '30D', '2026-12-16',"
                        + " '01', 'N', NULL, 'backupPartition', '01', 'N', NULL, 'cleanPartition')");
    }

    private void param(String backupType, String backupSegmentFlag, String cleanType, String cleanSegmentFlag) {
        // The arguments go straight into quoted literals, so callers pass bare codes. Segment size
        // 2 means the three old rows make two segments of 2 and 1.
        sql(PARAM + "('bk_tran', 'bk_tran_hist', 'com.dalnovex.comet.dao.model.BasePo', 'id', 2, '1D', '30D', '2026-12-16', '"
                + backupType + "', '" + backupSegmentFlag + "', 'tranDateSegment', 'backupByTranDate', '" + cleanType + "', '"
                + cleanSegmentFlag + "', 'tranDateSegment', 'cleanByTranDate')");
    }

    @Test
    void conditionBackupStepCopiesTheOldRows() {
        param("02", "N", "02", "N");
        // The key-field pair partitions the step over parameter rows by table name.
        ResponseEntity<List> response = runStep("conditionBackupStep", "keyField", "base_table_name");
        assertEquals(200, response.getStatusCodeValue(), String.valueOf(response.getBody()));
        assertEquals(3, count("bk_tran_hist", "tran_date < '2026-11-16'"));
        // Backup only copies, so the source still holds all 4 rows.
        assertEquals(4, count("bk_tran", "1 = 1"));
        assertEquals(1, count("gl_backup_clean_param", "backup_status = '2'"));
    }

    @Test
    void conditionNoSegmentCleanStepDeletesTheOldRows() {
        param("02", "N", "02", "N");
        assertEquals(200, runStep("conditionNoSegmentCleanStep", "keyField", "base_table_name").getStatusCodeValue());
        assertEquals(1, count("bk_tran", "1 = 1"));
        assertEquals(1, count("gl_backup_clean_param", "clean_status = '2'"));
    }

    @Test
    void partitionSegmentBackupStepCopiesTheOldRowsSegmentBySegment() {
        param("01", "Y", "01", "N");
        ResponseEntity<List> response = runStep("partitionSegmentBackupStep");
        // Expects two entries, one per segment: three old rows at segment size 2 split as 2 then
        // 1.
        assertEquals(2, response.getBody().size(), String.valueOf(response.getBody()));
        assertEquals(3, count("bk_tran_hist", "1 = 1"));
    }

    @Test
    void partitionSegmentBackupComplexStepCopiesTheOldRowsBranchByBranch() {
        param("04", "Y", "04", "N");
        ResponseEntity<List> response = runStep("partitionSegmentBackupComplexStep");
        // Expects two entries, matching the two branches that hold old rows.
        assertEquals(2, response.getBody().size(), String.valueOf(response.getBody()));
        assertEquals(3, count("bk_tran_hist", "1 = 1"));
    }

    @Test
    void conditionSegmentCleanStepDeletesTheOldRowsSegmentBySegment() {
        param("02", "N", "02", "Y");
        ResponseEntity<List> response = runStep("conditionSegmentCleanStep");
        assertEquals(2, response.getBody().size(), String.valueOf(response.getBody()));
        // The three old rows are deleted and only id 4 (2026-12-16) remains.
        assertEquals(1, count("bk_tran", "1 = 1"));
    }

    @Test
    void conditionSegmentCleanComplexStepDeletesTheOldRowsBranchByBranch() {
        param("02", "N", "04", "Y");
        ResponseEntity<List> response = runStep("conditionSegmentCleanComplexStep");
        assertEquals(2, response.getBody().size(), String.valueOf(response.getBody()));
        assertEquals(1, count("bk_tran", "1 = 1"));
    }

    @Test
    void partitionCleanStepTruncatesThePartitionOfTheRetainDate() {
        partitionedTable();
        assertEquals(200, runStep("partitionCleanStep", "keyField", "base_table_name").getStatusCodeValue());
        // The 2026-11-15 partition lies before the retain date's partition and is left whole.
        assertEquals(2, count("bk_part", "tran_date = '2026-11-15'"));
        assertEquals(0, count("bk_part", "tran_date = '2026-11-16'"));
    }

    @Test
    void partitionNoSegmentBackupStepCopiesThePartitionOfTheRetainDate() {
        partitionedTable();
        assertEquals(200, runStep("partitionNoSegmentBackupStep", "keyField", "base_table_name").getStatusCodeValue());
        // Only the retain date's partition is copied; the 2 rows of 2026-11-15 are not, so the
        // total is also 2.
        assertEquals(2, count("bk_part_hist", "tran_date = '2026-11-16'"));
        assertEquals(2, count("bk_part_hist", "1 = 1"));
    }

    @Test
    void backupCleanParamCheckStepRefusesARowWithoutItsStatement() {
        param("02", "N", "02", "N");
        assertEquals(200, runStep("backupCleanParamCheckStep").getStatusCodeValue());
        // With no backup statement id the row is refused, and the error code starts with
        // BACKUPCLEAN.
        sql("UPDATE gl_backup_clean_param SET backup_sql_id = NULL");
        assertTrue(runStepError("backupCleanParamCheckStep").startsWith("BACKUPCLEAN"));
    }

    @Test
    void backupEndCheckStepPassesOnlyWhenTheDueTablesAreBackedUp() {
        param("02", "N", "02", "N");
        // Nothing has been backed up yet, so the due table fails the end check.
        assertTrue(runStepError("backupEndCheckStep").startsWith("BACKUPCLEAN0002"));
        runStep("conditionBackupStep", "keyField", "base_table_name");
        assertEquals(200, runStep("backupEndCheckStep").getStatusCodeValue());
    }

    @Test
    void cleanEndCheckStepPassesOnlyWhenTheDueTablesAreCleaned() {
        param("02", "N", "02", "N");
        // Nothing has been cleaned yet, so the end check fails with code 0003.
        assertTrue(runStepError("cleanEndCheckStep").startsWith("BACKUPCLEAN0003"));
        runStep("conditionNoSegmentCleanStep", "keyField", "base_table_name");
        assertEquals(200, runStep("cleanEndCheckStep").getStatusCodeValue());
    }

    @Test
    void updateNextDateStepMovesTheDueTablesOnByTheirFrequency() {
        param("02", "N", "02", "N");
        assertEquals(200, runStep("updateNextDateStep").getStatusCodeValue());
        // next_date 2026-12-16 plus frequency 1D gives 2026-12-17.
        assertEquals(1, count("gl_backup_clean_param", "next_date = '2026-12-17'"));
    }

    @Test
    void batchBackupRunsABackupStepInTheService() {
        param("01", "Y", "01", "N");
        // Goes through the HTTP endpoint rather than runStep; the page size of 10 is larger than
        // the three old rows.
        Map<?, ?> output = rest.postForObject("/batch/backup", Map.of("exeId", "e1", "stepName", "partitionSegmentBackupStep",
                "runtimeProperties", Map.of("pageSize", 10)), Map.class);
        assertEquals("COMPLETED", ((Map<?, ?>) output.get("result")).get("status"));
        assertEquals(3, count("bk_tran_hist", "1 = 1"));
    }

    @Test
    void batchExeNewRunsOneSegmentOfAStep() {
        param("02", "N", "02", "N");
        // Describes a single segment directly: start and end are both 'bk_tran', because the key
        // field is base_table_name, so the segment covers that one parameter row.
        Map<String, Object> input = Map.of("exeId", "e2", "stepName", "conditionBackupStep",
                "partitionParam", Map.of("keyField", "base_table_name", "segmentSize", 10),
                "runtimeProperties", Map.of("pageSize", 10), "dataLocation", Map.of("nodeId", "0"),
                "segment", Map.of("segmentStart", "bk_tran", "segmentEnd", "bk_tran", "segmentRowCount", 1),
                "paramsMap", Map.of());
        // The endpoint echoes the exeId, and the one segment copies all three old rows.
        assertEquals("e2", rest.postForObject("/batch/exeNew", input, Map.class).get("exeId"));
        assertEquals(3, count("bk_tran_hist", "1 = 1"));
    }

    @Test
    void tablesNotYetDueAreLeftAlone() {
        param("02", "N", "01", "Y");
        // A next_date after the run date 2026-12-16 makes the table not yet due.
        sql("UPDATE gl_backup_clean_param SET next_date = '2026-12-17'");
        assertEquals(200, runStep("conditionBackupStep", "keyField", "base_table_name").getStatusCodeValue());
        assertEquals(0, runStep("partitionSegmentBackupStep").getBody().size());
        assertEquals(0, count("bk_tran_hist", "1 = 1"));
        // Neither step touches a table that is not due, so backup_status stays null.
        assertEquals(0, count("gl_backup_clean_param", "backup_status IS NOT NULL"));
    }

    @Test
    void entryConditionsDecideWhetherTheStepRuns() {
        param("01", "Y", "01", "N");
        // On the 2026-12-16 run date the step yields no entries under either entry condition.
        assertEquals(0, runStep("partitionSegmentBackupStep", "exeStepConditionName", "yearPreRunCondition").getBody().size());
        assertEquals(0, runStep("partitionSegmentBackupStep", "exeStepConditionName", "batchRunCondition").getBody().size());
        // Moves the run date to the last day of the year; the retain date becomes 2026-12-01, and
        // the same three rows still fall before it.
        systemDates("2026-12-30", "2026-12-31", "2027-01-01");
        // Marks month 12 as checked out; together with the new dates, this lets batchRunCondition
        // pass.
        sql("DELETE FROM gl_period", "INSERT INTO gl_period (month, account_check_out) VALUES ('12', 'Y')");
        assertEquals(2, runStep("partitionSegmentBackupStep", "exeStepConditionName", "batchRunCondition").getBody().size());
        assertEquals(3, count("bk_tran_hist", "1 = 1"));
    }
}

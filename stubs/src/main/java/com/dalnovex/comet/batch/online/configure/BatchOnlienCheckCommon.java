// Stand-in for the maker's online batch engine: keeps the online-batch check table (batch_online_check), one row
// per online run with its counts and status.
package com.dalnovex.comet.batch.online.configure;

import com.dalnovex.comet.batch.online.entity.BatchOnlineCheckPo;

import javax.annotation.PostConstruct;

import org.springframework.jdbc.core.JdbcTemplate;

public class BatchOnlienCheckCommon {

    private final JdbcTemplate jdbcTemplate;

    public BatchOnlienCheckCommon(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    @PostConstruct
    public void createTable() {
        jdbcTemplate.execute("CREATE TABLE IF NOT EXISTS batch_online_check (job_run_id VARCHAR(100) NOT NULL, batch_no VARCHAR(50),"
                + " total_number INT, success_number INT, failure_number INT, tran_status VARCHAR(10), PRIMARY KEY (job_run_id))");
    }

    public void insert(BatchOnlineCheckPo check) {
        jdbcTemplate.update("INSERT INTO batch_online_check (job_run_id, batch_no, total_number, success_number, failure_number, tran_status)"
                + " VALUES (?, ?, ?, ?, ?, ?)", check.getJobRunId(), check.getBatchNo(), check.getTotalNumber(),
                check.getSuccessNumber(), check.getFailureNumber(), check.getTranStatus());
    }

    /** Sets the non-null fields of setValues on the run that where names by its jobRunId. */
    public void update(BatchOnlineCheckPo setValues, BatchOnlineCheckPo where) {
        jdbcTemplate.update("UPDATE batch_online_check SET batch_no = COALESCE(?, batch_no), total_number = COALESCE(?, total_number),"
                + " success_number = COALESCE(?, success_number), failure_number = COALESCE(?, failure_number),"
                + " tran_status = COALESCE(?, tran_status) WHERE job_run_id = ?", setValues.getBatchNo(), setValues.getTotalNumber(),
                setValues.getSuccessNumber(), setValues.getFailureNumber(), setValues.getTranStatus(), where.getJobRunId());
    }
}

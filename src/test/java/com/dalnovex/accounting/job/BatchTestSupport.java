package com.dalnovex.accounting.job;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Runs steps as their users do: through the scheduler stand-in or the program's HTTP entries.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public abstract class BatchTestSupport {

    @Resource
    protected JdbcTemplate jdbc;
    @Resource
    protected TestRestTemplate rest;

    /** Runs a step through the scheduler with attributes given as name, value pairs. */
    protected ResponseEntity<List> runStep(String stepName, String... attributes) {
        return rest.postForEntity("/sonic/steps/" + stepName, attributes(attributes), List.class);
    }

    /** The error a failed step run answers with. */
    protected String runStepError(String stepName, String... attributes) {
        return String.valueOf(rest.postForEntity("/sonic/steps/" + stepName, attributes(attributes), Map.class).getBody().get("error"));
    }

    private static Map<String, String> attributes(String... pairs) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    protected void sql(String... statements) {
        for (String statement : statements) {
            jdbc.update(statement);
        }
    }

    protected int count(String table, String where) {
        return jdbc.queryForObject("SELECT COUNT(*) FROM " + table + " WHERE " + where, Integer.class);
    }

    /** The system row: run dates as yyyy-MM-dd. */
    protected void systemDates(String lastRunDate, String runDate, String nextRunDate) {
        sql("DELETE FROM gl_system");
        jdbc.update("INSERT INTO gl_system (seq_no, last_run_date, run_date, next_run_date, period_no) VALUES ('0', ?, ?, ?, '202612')",
                lastRunDate, runDate, nextRunDate);
    }
}

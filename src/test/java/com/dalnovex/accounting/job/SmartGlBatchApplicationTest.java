/*
 * Starts the full application on a random port and checks that a system row written through JDBC
 * is read back by the system DAO with its last run date, run date and period.
 */
package com.dalnovex.accounting.job;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;

import java.sql.Date;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

// The context of the other tests, so that one context (and one MQ consumer a queue) serves them all.
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class SmartGlBatchApplicationTest {

    @Resource
    private JdbcTemplate jdbcTemplate;
    @Resource
    private GlSystemDao glSystemDao;

    @Test
    void startsAndReadsTheSystemDates() {
        // Clearing the table first leaves the inserted row as the only one.
        jdbcTemplate.update("DELETE FROM gl_system");
        jdbcTemplate.update("INSERT INTO gl_system (seq_no, last_run_date, run_date, next_run_date, period_no)"
                + " VALUES ('0', '2026-12-16', '2026-12-17', '2026-12-18', '202612')");

        GlSystem glSystem = glSystemDao.getDate();

        assertEquals(Date.valueOf("2026-12-16"), glSystem.getLastRunDate());
        assertEquals(Date.valueOf("2026-12-17"), glSystem.getRunDate());
        assertEquals("202612", glSystem.getPeriodNo());
        // The row is removed so later tests sharing this context start without it.
        jdbcTemplate.update("DELETE FROM gl_system");
    }
}

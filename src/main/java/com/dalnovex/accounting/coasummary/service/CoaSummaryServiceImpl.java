/*
 * Builds COA summaries with one delete statement followed by one insert statement, each pair in
 * its own transaction and keyed on the system run date read from GlStor at call time. Deleting
 * that date's rows before inserting lets a rerun for the same run date replace its rows instead of
 * adding to them. getResultByTableName reads rows back from a named table for a transaction date.
 */
package com.dalnovex.accounting.coasummary.service;

import com.dalnovex.accounting.coasummary.api.CoaSummaryService;
import com.dalnovex.accounting.coasummary.repo.CoaSummaryRepository;
import com.dalnovex.accounting.manager.GlStor;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 科目汇总：余额取总账账户(gl_acct)，发生额取会计日期的总账分录(gl_post)
 */
@Service
public class CoaSummaryServiceImpl implements CoaSummaryService {

    @Resource
    private CoaSummaryRepository coaSummaryRepository;
    @Resource
    private GlStor glStor;

    @Override
    @Transactional
    public void coaBalanceSummaryProcess() {
        // The transaction covers both statements, so if the insert throws a runtime exception the
        // delete is rolled back as well.
        Map<String, Object> param = runDate();
        coaSummaryRepository.delete("cleanBalanceSummary", param);
        coaSummaryRepository.insert("balanceSummary", param);
    }

    @Override
    @Transactional
    public void coaAccrualSummaryProcess() {
        Map<String, Object> param = runDate();
        coaSummaryRepository.delete("cleanAccrualSummary", param);
        coaSummaryRepository.insert("accrualSummary", param);
    }

    @Override
    @Transactional
    public void backupBalanceSummary() {
        Map<String, Object> param = runDate();
        coaSummaryRepository.delete("cleanBalanceSummaryHist", param);
        coaSummaryRepository.insert("backupBalanceSummary", param);
    }

    @Override
    public List<Object> getResultByTableName(String tableName, Date tranDate) {
        Map<String, Object> param = new HashMap<>();
        param.put("tableName", tableName);
        param.put("tranDate", tranDate);
        // The table name is passed as a statement parameter together with the date; this read runs
        // outside any transaction declared here.
        return coaSummaryRepository.selectList("resultByTableName", param);
    }

    private Map<String, Object> runDate() {
        Map<String, Object> param = new HashMap<>();
        // The run date is read on every call, so a change of system date in GlStor takes effect on
        // the next summary run.
        param.put("runDate", glStor.getGlSystem().getRunDate());
        return param;
    }
}

/*
 * Spring service that persists GlIncomeStatementOld rows by passing the whole list in one call to
 * the batch insert of the injected GlIncomeStatementOldDao.
 */
package com.dalnovex.accounting.report.service;

import com.dalnovex.accounting.dbmodel.GlIncomeStatementOld;
import com.dalnovex.accounting.report.api.IncomeStatementOldService;
import com.dalnovex.accounting.report.dao.GlIncomeStatementOldDao;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 原总账利润明细表数据
 */
@Service
public class IncomeStatementOldServiceImpl implements IncomeStatementOldService {

    @Resource
    private GlIncomeStatementOldDao glIncomeStatementOldDao;

    @Override
    public void insertAddBatch(List<GlIncomeStatementOld> rows) {
        // The list is forwarded unchanged, and empty or null input is not screened here.
        glIncomeStatementOldDao.insertAddBatch(rows);
    }
}

/*
 * Spring service that stores GlIncomeStatementError rows by forwarding the caller's list,
 * unchanged, to the batch insert of the injected GlIncomeStatementErrorDao.
 */
package com.dalnovex.accounting.report.service;

import com.dalnovex.accounting.dbmodel.GlIncomeStatementError;
import com.dalnovex.accounting.report.api.IncomeStatementErrorService;
import com.dalnovex.accounting.report.dao.GlIncomeStatementErrorDao;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 原总账利润明细表文件解析错误数据
 */
@Service
public class IncomeStatementErrorServiceImpl implements IncomeStatementErrorService {

    @Resource
    private GlIncomeStatementErrorDao glIncomeStatementErrorDao;

    @Override
    public void insertAddBatch(List<GlIncomeStatementError> rows) {
        // No checks are made here; empty or null lists reach the DAO as given.
        glIncomeStatementErrorDao.insertAddBatch(rows);
    }
}

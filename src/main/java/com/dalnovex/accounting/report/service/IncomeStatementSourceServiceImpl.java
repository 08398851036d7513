/*
 * Spring service that saves GlIncomeStatementSource rows, the parsed source data, by handing the
 * caller's list straight to the batch insert of GlIncomeStatementSourceDao.
 */
package com.dalnovex.accounting.report.service;

import com.dalnovex.accounting.dbmodel.GlIncomeStatementSource;
import com.dalnovex.accounting.report.api.IncomeStatementSourceService;
import com.dalnovex.accounting.report.dao.GlIncomeStatementSourceDao;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 原总账利润明细表文件解析入库的源数据
 */
@Service
public class IncomeStatementSourceServiceImpl implements IncomeStatementSourceService {

    @Resource
    private GlIncomeStatementSourceDao glIncomeStatementSourceDao;

    @Override
    public void insertAddBatch(List<GlIncomeStatementSource> rows) {
        // Nothing is filtered or checked, so the DAO sees exactly the list the caller passed.
        glIncomeStatementSourceDao.insertAddBatch(rows);
    }
}

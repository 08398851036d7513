/*
 * Spring service that saves GlProfitsStatementSource rows by passing the caller's list to the
 * batch insert of GlProfitsStatementSourceDao, whose deleteAll clears the same table.
 */
package com.dalnovex.accounting.report.service;

import com.dalnovex.accounting.dbmodel.GlProfitsStatementSource;
import com.dalnovex.accounting.report.api.ProfitsStatementSourceService;
import com.dalnovex.accounting.report.dao.GlProfitsStatementSourceDao;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 原总账利润表文件解析入库的源数据
 */
@Service
public class ProfitsStatementSourceServiceImpl implements ProfitsStatementSourceService {

    @Resource
    private GlProfitsStatementSourceDao glProfitsStatementSourceDao;

    @Override
    public void insertAddBatch(List<GlProfitsStatementSource> rows) {
        // Nothing is checked here, so empty or null lists reach the DAO as given.
        glProfitsStatementSourceDao.insertAddBatch(rows);
    }
}

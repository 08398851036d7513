/*
 * Spring service that stores GlProfitsStatementError rows by forwarding the list to the batch
 * insert of GlProfitsStatementErrorDao, the same DAO whose deleteAll empties that table.
 */
package com.dalnovex.accounting.report.service;

import com.dalnovex.accounting.dbmodel.GlProfitsStatementError;
import com.dalnovex.accounting.report.api.ProfitsStatementErrorService;
import com.dalnovex.accounting.report.dao.GlProfitsStatementErrorDao;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 原总账利润表文件解析错误数据
 */
@Service
public class ProfitsStatementErrorServiceImpl implements ProfitsStatementErrorService {

    @Resource
    private GlProfitsStatementErrorDao glProfitsStatementErrorDao;

    @Override
    public void insertAddBatch(List<GlProfitsStatementError> rows) {
        // Input is not checked here; empty or null lists go to the DAO as given.
        glProfitsStatementErrorDao.insertAddBatch(rows);
    }
}

/*
 * Spring service that persists GlProfitsStatementOld rows by passing the list to the batch insert
 * of GlProfitsStatementOldDao, which also serves the branch and date reads.
 */
package com.dalnovex.accounting.report.service;

import com.dalnovex.accounting.dbmodel.GlProfitsStatementOld;
import com.dalnovex.accounting.report.api.ProfitsStatementOldService;
import com.dalnovex.accounting.report.dao.GlProfitsStatementOldDao;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 原总账利润表数据
 */
@Service
public class ProfitsStatementOldServiceImpl implements ProfitsStatementOldService {

    @Resource
    private GlProfitsStatementOldDao glProfitsStatementOldDao;

    @Override
    public void insertAddBatch(List<GlProfitsStatementOld> rows) {
        // The list is forwarded unchanged, without validation in this layer.
        glProfitsStatementOldDao.insertAddBatch(rows);
    }
}

/*
 * Spring service that writes GlBusinessSituationOld rows through GlBusinessSituationOldDao. Whole
 * lists go to the batch insert, and single records go to the inherited per-row insert. Neither
 * path adds checks of its own.
 */
package com.dalnovex.accounting.report.service;

import com.dalnovex.accounting.dbmodel.GlBusinessSituationOld;
import com.dalnovex.accounting.report.api.BusinessSituationOldService;
import com.dalnovex.accounting.report.dao.GlBusinessSituationOldDao;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 原总账业务状况表数据
 */
@Service
public class BusinessSituationOldServiceImpl implements BusinessSituationOldService {

    @Resource
    private GlBusinessSituationOldDao glBusinessSituationOldDao;

    @Override
    public void insertAddBatch(List<GlBusinessSituationOld> rows) {
        glBusinessSituationOldDao.insertAddBatch(rows);
    }

    @Override
    public void insert(GlBusinessSituationOld row) {
        // Single-row counterpart of insertAddBatch, for callers that build records one at a time.
        glBusinessSituationOldDao.insert(row);
    }
}

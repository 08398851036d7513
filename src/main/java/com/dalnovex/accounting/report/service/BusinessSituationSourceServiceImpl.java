/*
 * Spring service that saves GlBusinessSituationSource rows, the parsed source data, by handing the
 * caller's list in one call to the batch insert of GlBusinessSituationSourceDao.
 */
package com.dalnovex.accounting.report.service;

import com.dalnovex.accounting.dbmodel.GlBusinessSituationSource;
import com.dalnovex.accounting.report.api.BusinessSituationSourceService;
import com.dalnovex.accounting.report.dao.GlBusinessSituationSourceDao;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 原总账业务状况表文件解析入库的源数据
 */
@Service
public class BusinessSituationSourceServiceImpl implements BusinessSituationSourceService {

    @Resource
    private GlBusinessSituationSourceDao glBusinessSituationSourceDao;

    @Override
    public void insertAddBatch(List<GlBusinessSituationSource> rows) {
        // The list passes through untouched; empty or null input is left to the DAO.
        glBusinessSituationSourceDao.insertAddBatch(rows);
    }
}

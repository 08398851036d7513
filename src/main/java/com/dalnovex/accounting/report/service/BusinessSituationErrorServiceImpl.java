/*
 * Spring service that stores GlBusinessSituationError rows by passing the list, as received, to
 * the batch insert of the injected GlBusinessSituationErrorDao in a single call.
 */
package com.dalnovex.accounting.report.service;

import com.dalnovex.accounting.dbmodel.GlBusinessSituationError;
import com.dalnovex.accounting.report.api.BusinessSituationErrorService;
import com.dalnovex.accounting.report.dao.GlBusinessSituationErrorDao;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 原总账业务状况表文件解析错误数据
 */
@Service
public class BusinessSituationErrorServiceImpl implements BusinessSituationErrorService {

    @Resource
    private GlBusinessSituationErrorDao glBusinessSituationErrorDao;

    @Override
    public void insertAddBatch(List<GlBusinessSituationError> rows) {
        // Nothing is validated here; empty or null lists go straight to the DAO.
        glBusinessSituationErrorDao.insertAddBatch(rows);
    }
}

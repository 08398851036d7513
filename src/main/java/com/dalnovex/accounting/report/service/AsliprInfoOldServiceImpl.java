/*
 * Spring service that stores GlAsliprInfoOld rows by passing the whole list in one call to the
 * batch insert of the injected GlAsliprInfoOldDao.
 */
package com.dalnovex.accounting.report.service;

import com.dalnovex.accounting.dbmodel.GlAsliprInfoOld;
import com.dalnovex.accounting.report.api.AsliprInfoOldService;
import com.dalnovex.accounting.report.dao.GlAsliprInfoOldDao;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 原总账资产负债报表数据
 */
@Service
public class AsliprInfoOldServiceImpl implements AsliprInfoOldService {

    @Resource
    private GlAsliprInfoOldDao glAsliprInfoOldDao;

    @Override
    public void insertAddBatch(List<GlAsliprInfoOld> rows) {
        // No filtering or validation happens here; the DAO receives exactly the list the caller
        // built.
        glAsliprInfoOldDao.insertAddBatch(rows);
    }
}

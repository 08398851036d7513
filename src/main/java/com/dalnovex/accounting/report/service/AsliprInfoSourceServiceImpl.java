/*
 * Spring service that saves GlAsliprInfoSource rows, the parsed source data, by passing the
 * caller's list straight to the batch insert of GlAsliprInfoSourceDao.
 */
package com.dalnovex.accounting.report.service;

import com.dalnovex.accounting.dbmodel.GlAsliprInfoSource;
import com.dalnovex.accounting.report.api.AsliprInfoSourceService;
import com.dalnovex.accounting.report.dao.GlAsliprInfoSourceDao;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 原总账资产负债报表文件解析入库的源数据
 */
@Service
public class AsliprInfoSourceServiceImpl implements AsliprInfoSourceService {

    @Resource
    private GlAsliprInfoSourceDao glAsliprInfoSourceDao;

    @Override
    public void insertAddBatch(List<GlAsliprInfoSource> rows) {
        // The list is not copied or checked, so empty or null input reaches the DAO as given.
        glAsliprInfoSourceDao.insertAddBatch(rows);
    }
}

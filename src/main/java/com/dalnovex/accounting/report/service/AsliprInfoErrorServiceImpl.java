/*
 * Spring service that persists GlAsliprInfoError rows by forwarding the caller's list, unchanged,
 * to the batch insert of the injected GlAsliprInfoErrorDao.
 */
package com.dalnovex.accounting.report.service;

import com.dalnovex.accounting.dbmodel.GlAsliprInfoError;
import com.dalnovex.accounting.report.api.AsliprInfoErrorService;
import com.dalnovex.accounting.report.dao.GlAsliprInfoErrorDao;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 原总账资产负债报表文件解析错误数据
 */
@Service
public class AsliprInfoErrorServiceImpl implements AsliprInfoErrorService {

    @Resource
    private GlAsliprInfoErrorDao glAsliprInfoErrorDao;

    @Override
    public void insertAddBatch(List<GlAsliprInfoError> rows) {
        // Input is not checked here; empty or null lists reach the DAO as given.
        glAsliprInfoErrorDao.insertAddBatch(rows);
    }
}

/*
 * Reads card system end-of-day posting rows into BsEodPostSource and batch-inserts them with the
 * run date as the transaction date.
 */
package com.dalnovex.accounting.engine.fileaccess.service;

import com.dalnovex.accounting.dbmodel.BsEodPostSource;
import com.dalnovex.accounting.engine.dao.impl.BsEodPostSourceDao;
import com.dalnovex.accounting.engine.fileaccess.api.EodPostFileAccessService;
import com.dalnovex.accounting.engine.fileaccess.enums.FileTypeEnum;

import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 卡系统(CRK)日终会计分录明细文件(EOD_POST_CRK)接入：文件一行一条(字段按BsEodPostSource的列序)
 */
@Service
public class EodPostFileAccessServiceImpl extends AbstractEodFileAccess<BsEodPostSource> implements EodPostFileAccessService {

    @Resource
    private BsEodPostSourceDao bsEodPostSourceDao;

    public EodPostFileAccessServiceImpl() {
        super(FileTypeEnum.EOD_POST_CRK.getCode(), BsEodPostSource.class);
    }

    @Override
    public void insertSource(List<BsEodPostSource> rows) {
        Date runDate = glStor.getGlSystem().getRunDate();
        for (BsEodPostSource row : rows) {
            // The run date overwrites any transaction date the file gave, so the stored date is
            // always the day of loading.
            row.setTranDate(runDate);
        }
        bsEodPostSourceDao.insertAddBatch(rows);
    }
}

/*
 * Reads end-of-day posting rows into BsGlPostSource, taking the system from the file's directory
 * when a row leaves it empty, and stores them with a sequence index and the run date as the
 * default post date.
 */
package com.dalnovex.accounting.engine.fileaccess.service;

import com.dalnovex.accounting.dbmodel.BsGlPostSource;
import com.dalnovex.accounting.engine.dao.impl.BsGlPostSourceDao;
import com.dalnovex.accounting.engine.fileaccess.api.BsGlPostFileAccessService;
import com.dalnovex.accounting.engine.fileaccess.enums.FileTypeEnum;
import com.dalnovex.accounting.sequences.GlSequences;

import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 日终会计分录明细文件(EOD_POST)接入：文件一行一条原始分录(字段按BsGlPostSource的列序)，未给来源系统的取文件所在的系统目录
 */
@Service
public class BsGlPostFileAccessServiceImpl extends AbstractEodFileAccess<BsGlPostSource> implements BsGlPostFileAccessService {

    @Resource
    private BsGlPostSourceDao bsGlPostSourceDao;

    public BsGlPostFileAccessServiceImpl() {
        super(FileTypeEnum.EOD_POST.getCode(), BsGlPostSource.class);
    }

    @Override
    protected void fill(BsGlPostSource row, String systemId) {
        // A system id given in the file is kept; only null is replaced.
        if (row.getSystemId() == null) {
            row.setSystemId(systemId);
        }
    }

    @Override
    public void insertSource(List<BsGlPostSource> rows) {
        Date runDate = glStor.getGlSystem().getRunDate();
        for (BsGlPostSource row : rows) {
            // Every row gets a fresh index from the sequence, overwriting any index the file gave.
            row.setIndexId(GlSequences.getBsGlPostIndex());
            // Only a missing post date falls back to the run date.
            if (row.getPostDate() == null) {
                row.setPostDate(runDate);
            }
        }
        bsGlPostSourceDao.insertAddBatch(rows);
    }
}

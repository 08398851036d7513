/*
 * Reads CST end-of-day posting rows into BsGlPostVat and saves them stamped with the run date as
 * last change date and the CST file type code as batch description.
 */
package com.dalnovex.accounting.engine.fileaccess.service;

import com.dalnovex.accounting.dbmodel.BsGlPostVat;
import com.dalnovex.accounting.engine.dao.impl.BsGlPostVatDao;
import com.dalnovex.accounting.engine.fileaccess.api.EodPostCSTFileAccessService;
import com.dalnovex.accounting.engine.fileaccess.enums.FileTypeEnum;

import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * CST日终会计分录明细文件(EOD_POST_CST)接入：文件一行一条(字段按BsGlPostVat的列序)，登记时最后修改日期为会计日期、
 * 批次说明为文件类型(并账只取这些)
 */
@Service
public class EodPostCSTFileAccessServiceImpl extends AbstractEodFileAccess<BsGlPostVat> implements EodPostCSTFileAccessService {

    @Resource
    private BsGlPostVatDao bsGlPostVatDao;

    public EodPostCSTFileAccessServiceImpl() {
        super(FileTypeEnum.EOD_POST_CST.getCode(), BsGlPostVat.class);
    }

    @Override
    public void insertSource(List<BsGlPostVat> rows) {
        Date runDate = glStor.getGlSystem().getRunDate();
        for (BsGlPostVat row : rows) {
            // Both stamps overwrite whatever the file gave, so every row of one insert carries the
            // same date and batch description.
            row.setLastChangeDate(runDate);
            row.setBatchDesc(FileTypeEnum.EOD_POST_CST.getCode());
        }
        bsGlPostVatDao.saveBsGlPostVat(rows);
    }
}

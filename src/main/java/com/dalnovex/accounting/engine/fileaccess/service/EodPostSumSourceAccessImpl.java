/*
 * Reads end-of-day amount summary rows into BsEodPostSumSource, which amountCheck later matches
 * against detail totals. The system id comes from the file's directory, and the run date is set on
 * insert.
 */
package com.dalnovex.accounting.engine.fileaccess.service;

import com.dalnovex.accounting.dbmodel.BsEodPostSumSource;
import com.dalnovex.accounting.engine.dao.impl.BsEodPostSumSourceDao;
import com.dalnovex.accounting.engine.fileaccess.enums.FileTypeEnum;

import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 日终会计分录发生额汇总文件(EOD_POST_AMOUNT_SUM)接入：文件一行一条(机构|币种|科目|借方发生额|贷方发生额)，
 * 来源系统为文件所在的系统目录，登记时记入会计日期
 */
@Service
public class EodPostSumSourceAccessImpl extends AbstractEodFileAccess<BsEodPostSumSource> {

    @Resource
    private BsEodPostSumSourceDao bsEodPostSumSourceDao;

    public EodPostSumSourceAccessImpl() {
        super(FileTypeEnum.EOD_POST_AMOUNT_SUM.getCode(), BsEodPostSumSource.class);
    }

    @Override
    protected void fill(BsEodPostSumSource row, String systemId) {
        // Always overwrites, unlike the posting reader, which keeps a system id the file gave.
        row.setSystemId(systemId);
    }

    /**
     * 登记发生额汇总，记入会计日期
     */
    public void insertSource(List<BsEodPostSumSource> rows) {
        Date runDate = glStor.getGlSystem().getRunDate();
        for (BsEodPostSumSource row : rows) {
            // Set here so the summaries match the tranDate filter amountCheck queries with.
            row.setTranDate(runDate);
        }
        bsEodPostSumSourceDao.insertAddBatch(rows);
    }
}

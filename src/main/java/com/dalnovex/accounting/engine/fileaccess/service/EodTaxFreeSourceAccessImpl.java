/*
 * Reads tax-free sales rows into EodTaxFreeSource. insertSource stores them as read with the run
 * date, and insertTarget turns the same rows into GlTxnCredit bookings under the CLM system code.
 * The two inserts are independent, so a caller wanting both must call each.
 */
package com.dalnovex.accounting.engine.fileaccess.service;

import com.dalnovex.accounting.dbmodel.EodTaxFreeSource;
import com.dalnovex.accounting.dbmodel.GlTxnCredit;
import com.dalnovex.accounting.engine.dao.impl.EodTaxFreeSourceDao;
import com.dalnovex.accounting.engine.dao.impl.GlCreditDao;
import com.dalnovex.accounting.engine.fileaccess.enums.FileSystemEnum;
import com.dalnovex.accounting.engine.fileaccess.enums.FileTypeEnum;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 免税销售额文件(EOD_TAX_FREE_SUM)接入：文件一行一条(业务编号|机构|币种|科目|金额|摘要)，登记为免税源数据
 * (eod_tax_free_source)，并作为CLM的免退税记账数据(gl_txn_credit)
 */
@Service
public class EodTaxFreeSourceAccessImpl extends AbstractEodFileAccess<EodTaxFreeSource> {

    @Resource
    private EodTaxFreeSourceDao eodTaxFreeSourceDao;
    @Resource
    private GlCreditDao glCreditDao;

    public EodTaxFreeSourceAccessImpl() {
        super(FileTypeEnum.EOD_TAX_FREE_SUM.getCode(), EodTaxFreeSource.class);
    }

    /**
     * 登记免税源数据，记入会计日期
     */
    public void insertSource(List<EodTaxFreeSource> rows) {
        Date runDate = glStor.getGlSystem().getRunDate();
        for (EodTaxFreeSource row : rows) {
            row.setTranDate(runDate);
        }
        eodTaxFreeSourceDao.insertAddBatch(rows);
    }

    /**
     * 登记为CLM的免退税记账数据，记入会计日期
     */
    public void insertTarget(List<EodTaxFreeSource> rows) {
        Date runDate = glStor.getGlSystem().getRunDate();
        List<GlTxnCredit> credits = new ArrayList<>();
        for (EodTaxFreeSource row : rows) {
            GlTxnCredit credit = new GlTxnCredit();
            // Every booking gets the CLM code, not the system of the file it came from.
            credit.setSystemId(FileSystemEnum.CLM.getCode());
            // Only reference, branch, currency, GL code and amount carry over; no other field of
            // the row is copied.
            credit.setReference(row.getReference());
            credit.setBranch(row.getBranch());
            credit.setCcy(row.getCcy());
            credit.setGlCode(row.getGlCode());
            credit.setAmount(row.getAmount());
            // The run date is used, not any date on the row.
            credit.setTranDate(runDate);
            credits.add(credit);
        }
        // One batch for the whole page; an empty page still reaches the DAO with an empty list.
        glCreditDao.insertAddBatch(credits);
    }
}

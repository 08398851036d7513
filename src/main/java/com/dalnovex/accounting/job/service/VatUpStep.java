/*
 * Posts VAT transfer entries for the transfer types registered under this class's simple name. The
 * step reads the GL system record and sets its run date in memory to DateUtils.getLastDay of the
 * next run date. For each type whose next transfer date has been reached, it calls
 * glTransferService.glTransferEntry with that record and a map of reference, narrative, indicator
 * and deal date.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dbmodel.GlTransferType;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.engine.dao.impl.GlTransferTypeDao;
import com.dalnovex.accounting.transfer.inter.GlTransferService;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("vatUpStep")
public class VatUpStep extends AbstractTStep {
    @Resource
    private GlSystemDao glSystemDao;
    @Resource
    private GlTransferTypeDao glTransferTypeDao;
    @Autowired
    private GlTransferService glTransferService;

    @Override
    public void exe(NormalStepContext batchContext) {
        GlSystem glSystem = glSystemDao.getDate();
        Date nextRunDate = glSystem.getNextRunDate();
        Date lastNextRunDate = DateUtils.getLastDay(nextRunDate);
        // The changed run date lives in this GlSystem object only, and the same object is passed
        // to glTransferEntry together with dealDate.
        glSystem.setRunDate(lastNextRunDate);

        Date runDate = glSystem.getRunDate();
        String runDateStr = BusiUtil.convertDate2Str(runDate);

        // The lookup key is the class simple name "VatUpStep", so renaming the class changes which
        // transfer types are found.
        List<GlTransferType> glTransferTypeList = glTransferTypeDao.getTransferTypeList(this.getClass().getSimpleName());
        // With no transfer types registered, no entry is posted.
        if (BusiUtil.isNull(glTransferTypeList)) {
            return;
        }
        for (GlTransferType glTransferType : glTransferTypeList) {
            // A type not yet due is skipped; later types in the list are still checked.
            if (runDate.compareTo(glTransferType.getNextTransferDate()) < 0) {
                //不需要转账
                continue;
            }
            // Every type posted in one run gets the same reference, built from "GLVAT UP" plus the
            // run date text.
            String reference = "GLVAT UP" + runDateStr;


            Map<String, Object> otherParam = new HashMap<>();
            otherParam.put("reference", reference);
            otherParam.put("narrative", glTransferType.getTransferDesc());
            // Each entry is posted with the indicator value "blue".
            otherParam.put("redBlueInd", "blue");
            // The deal date is the adjusted run date set above, not the date stored in the record.
            otherParam.put("dealDate", glSystem.getRunDate());
            glTransferService.glTransferEntry(glTransferType, glSystem, otherParam);
        }
    }
}

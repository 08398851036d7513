/*
 * Runs each transfer type configured under this class's simple name that is due on the run date
 * read from GlSystemDao. Each due type is posted through glTransferService with a reference made
 * from "PT TRANSFER" plus the formatted run date, and with the type's own next transfer date as
 * the deal date.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dbmodel.GlTransferType;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.engine.dao.impl.GlTransferTypeDao;
import com.dalnovex.accounting.transfer.inter.GlTransferService;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 年利润转案步骤2：
 * 按该步骤配置的转账类型执行转账
 */
@Service("yearEarningTransfer2Step")
public class YearEarningTransfer2Step extends AbstractTStep {
    @Resource
    private GlTransferTypeDao glTransferTypeDao;
    @Resource
    private GlTransferService glTransferService;
    @Resource
    private GlSystemDao glSystemDao;
    @Override
    public void exe(NormalStepContext normalStepContext) {

        GlSystem glSystem = glSystemDao.getDate();
        Date runDate = glSystem.getRunDate();
        String runDateStr = BusiUtil.convertDate2Str(runDate);

        // Types are selected by the simple class name, so renaming the class changes which
        // configuration applies.
        List<GlTransferType> glTransferTypeList = glTransferTypeDao.getTransferTypeList(this.getClass().getSimpleName());

        // A null or empty list ends the step with no postings.
        if(BusiUtil.isNull(glTransferTypeList)){
            return;
        }

        // A type whose next transfer date equals runDate counts as due, because only compareTo < 0
        // skips it.
        for (GlTransferType glTransferType : glTransferTypeList) {//遍历转案清单

            // A type not yet due is skipped. Types after it in the list are still checked.
            if (runDate.compareTo(glTransferType.getNextTransferDate()) < 0) {
                continue;
            }

            // The reference depends only on the run date, so every type posted in one run gets the
            // same reference.
            String reference = "PT TRANSFER" + runDateStr;
            //PT TRANSFER+账务日期

            Map<String, Object> otherParam = new HashMap<>();
            otherParam.put("reference", reference);
            // dealDate is the type's scheduled date, not runDate. For a type that is several days
            // overdue, the deal date is earlier than the run date.
            otherParam.put("dealDate", glTransferType.getNextTransferDate());

            glTransferService.glTransferEntry(glTransferType, glSystem, otherParam);


        }
    }
}

/*
 * Posts the year-end transfer types registered under this class's simple name, using the date that
 * DateUtils.getLastDay derives from the system's next run date. That date is written into the
 * fetched GlSystem before use. A type is posted only once that date has reached the type's next
 * transfer date. Each due type goes to GlTransferService with a reference, its description, a blue
 * indicator and the derived deal date.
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("foreignExchangeUpYearEndStep")
public class ForeignExchangeUpYearEndStep extends AbstractTStep {

    private static final Logger log = LoggerFactory.getLogger(ForeignExchangeUpYearEndStep.class);

    @Resource
    private GlSystemDao glSystemDao;
    @Resource
    private GlTransferTypeDao glTransferTypeDao;
    @Autowired
    private GlTransferService glTransferService;

    @Override
    public void exe(NormalStepContext batchContext) {
        GlSystem glSystem = glSystemDao.getDate();
        // 也就是上个工作日日切完成形成的;
        Date nextRunDate = glSystem.getNextRunDate();
        Date lastNextRunDate = DateUtils.getLastDay(nextRunDate);
        // Overwrites the run date in memory, so the due check, the reference and the GlSystem
        // given to glTransferEntry all use the derived date.
        glSystem.setRunDate(lastNextRunDate);
        Date runDate = glSystem.getRunDate();
        String runDateStr = BusiUtil.convertDate2Str(runDate);
        List<GlTransferType> glTransferTypeList = glTransferTypeDao
                .getTransferTypeList(this.getClass().getSimpleName());
        if (BusiUtil.isNull(glTransferTypeList)) {
            // No registered transfer types means no entries are posted.
            return;
        }

        // A type not yet due is skipped. Types listed after it are still posted when due.
        for (GlTransferType glTransferType : glTransferTypeList) {
            // 未到下次结转日期则跳过该类型
            if (runDate.compareTo(glTransferType.getNextTransferDate()) < 0) {
                continue;
            }
            // The prefix FUP TRANSFERYEAREND sets these references apart from the plain FUP
            // TRANSFER references; all due types in one run share the value.
            String reference = "FUP TRANSFERYEAREND" + runDateStr;
            Map<String, Object> otherParam = new HashMap<>();
            otherParam.put("reference", reference);
            otherParam.put("narrative", glTransferType.getTransferDesc());
            otherParam.put("redBlueInd", "blue");
            otherParam.put("dealDate", glSystem.getRunDate());
            // Each due type is posted by its own call.
            glTransferService.glTransferEntry(glTransferType, glSystem, otherParam);
        }
    }
}

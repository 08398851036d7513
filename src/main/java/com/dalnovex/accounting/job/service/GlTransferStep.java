/*
 * Runs transfer postings for each configured transfer type that is due on the run date, handing
 * each one to GlTransferService.glTransferEntry. The run date is derived from the system's next
 * run date by DateUtils.getLastDay. The same reference, blue indicator and deal date are passed
 * for every type in a run.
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

@Service("glTransferStep")
public class GlTransferStep extends AbstractTStep {
    private static final Logger log = LoggerFactory.getLogger(GlTransferStep.class);
    /**
     * 蓝字
     */
    private static final String BLUE = "blue";

    @Resource
    private GlSystemDao glSystemDao;
    @Resource
    private GlTransferTypeDao glTransferTypeDao;
    @Autowired
    private GlTransferService glTransferService;

    /**
     * 对到期的科目结转类型执行结转记账
     */
    @Override
    public void exe(NormalStepContext batchContext) {
        GlSystem glSystem = glSystemDao.getDate();
        Date nextRunDate = glSystem.getNextRunDate();
        Date lastNextRunDate = DateUtils.getLastDay(nextRunDate);
        glSystem.setRunDate(lastNextRunDate);
        Date runDate = glSystem.getRunDate();
        String runDateStr = BusiUtil.convertDate2Str(runDate);
        // Transfer types are selected by this class's simple name, GlTransferStep.
        List<GlTransferType> glTransferTypeList = glTransferTypeDao.getTransferTypeList(this.getClass().getSimpleName());
        if (BusiUtil.isNull(glTransferTypeList)) {
            return;
        }
        for (GlTransferType glTransferType : glTransferTypeList) {
            // Types whose next transfer date is after the run date are skipped; a date on or
            // before it is processed.
            if (runDate.compareTo(glTransferType.getNextTransferDate()) < 0) {
                continue;
            }
            // Every type handled in one run shares the reference GLCODETRANSFER followed by the
            // run date string.
            String reference = "GLCODETRANSFER" + runDateStr;
            // 组装成module要求
            Map<String, Object> otherParam = new HashMap<>();
            otherParam.put("reference", reference);
            otherParam.put("narrative", glTransferType.getTransferDesc());
            otherParam.put("redBlueInd", BLUE);
            otherParam.put("dealDate", glSystem.getRunDate());
            glTransferService.glTransferEntry(glTransferType, glSystem, otherParam);
        }
    }
}

/*
 * Runs the transfer types registered under this class's simple name for the current run date. It
 * reads the system row from the database and takes that row's run date. Each type whose next
 * transfer date is on or before that date is passed to GlTransferService with a reference,
 * narrative, "blue" indicator and deal date.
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * addTaxTransferStep
 */
@Service("addTaxTransferStep")
public class AddTaxTransferStep extends AbstractTStep {
    private static final Logger log = LoggerFactory.getLogger(AddTaxTransferStep.class);

    @Resource
    private GlSystemDao glSystemDao;
    @Resource
    private GlTransferTypeDao glTransferTypeDao;
    @Autowired
    private GlTransferService glTransferService;


    @Override
    public void exe(NormalStepContext batchContext) {
        //获取跑批日期控制参数
        GlSystem glSystem = glSystemDao.getDate();
        // Taken from the row loaded through glSystemDao, not from the cached system held by
        // glStor.
        Date runDate = glSystem.getRunDate();

        String runDateStr= BusiUtil.convertDate2Str(runDate);



        //获取本步骤对应的结转类型
        List<GlTransferType> glTransferTypeList = glTransferTypeDao.getTransferTypeList(this.getClass().getSimpleName());
        // No configured types means nothing is posted for the day.
        if (BusiUtil.isNull(glTransferTypeList)) {
            return;
        }


        //进行类型循环
        for (GlTransferType glTransferType : glTransferTypeList) {
            // When the run date is before a type's next transfer date, that type is skipped.
            // Types later in the list are still checked.
            if (runDate.compareTo(glTransferType.getNextTransferDate()) < 0) {
                continue;
            }
            // Every type handled in one run shares this reference, since only the date varies.
            String reference = "GLADDTAXTRANSFER" + runDateStr;
            // A new map for each type keeps one type's narrative from carrying over to the next
            // entry.
            Map<String, Object> otherParam = new HashMap<>();
            otherParam.put("reference", reference); //参考号换成GLADDTAXTRANSFER
            otherParam.put("narrative", glTransferType.getTransferDesc());
            otherParam.put("redBlueInd", "blue");
            otherParam.put("dealDate", glSystem.getRunDate());
            // The whole system row goes along with the per-type parameters; the dealDate put above
            // is the same date as runDate.
            glTransferService.glTransferEntry(glTransferType, glSystem, otherParam);
        }
    }
   }

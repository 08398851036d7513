/*
 * Runs the transfer types registered under this class's simple name, using a date obtained by
 * applying DateUtils.getLastDay to the system's next run date. That date replaces the run date on
 * the loaded system row, so both the comparison against each type's next transfer date and the
 * service call use it. Each eligible type is posted through glTransferEntry with a "GLVAT
 * TRANSFER" reference and a "blue" indicator.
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

/**
 * addValueTaxTransferStep
 */
@Service("addValueTaxTransferStep")
public class AddValueTaxTransferStep extends AbstractTStep {
    private static final Logger log = LoggerFactory.getLogger(AddValueTaxTransferStep.class);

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
        // The next run date, not the current run date, is the starting point for the derived date.
        Date nextRunDate = glSystem.getNextRunDate();
        Date lastNextRunDate = DateUtils.getLastDay(nextRunDate);  //存放运行日
        // The replaced run date travels with glSystem into glTransferEntry for every type in the
        // loop.
        glSystem.setRunDate(lastNextRunDate);   //存放运行日
        // Equal to lastNextRunDate once the line above has run.
        Date runDate = glSystem.getRunDate();

        String runDateStr = BusiUtil.convertDate2Str(runDate);


        //获取本步骤对应的结转类型
        List<GlTransferType> glTransferTypeList = glTransferTypeDao.getTransferTypeList(this.getClass().getSimpleName());
        // The lookup key is "AddValueTaxTransferStep"; with no rows for it the method returns at
        // once.
        if (BusiUtil.isNull(glTransferTypeList)) {
            return;
        }

        //进行类型循环
        for (GlTransferType glTransferType : glTransferTypeList) {
            // When the derived date is before a type's next transfer date, that type is skipped and
            // the loop moves on to the next type.
            if (runDate.compareTo(glTransferType.getNextTransferDate()) < 0) {
                continue;
            }
            // The reference is shared by all types on one date, and it lacks the " SEC" suffix
            // used by the second-stage step.
            String reference = "GLVAT TRANSFER" + runDateStr;
            // A new map per type keeps each call's narrative tied to its own type.
            Map<String, Object> otherParam = new HashMap<>();
            otherParam.put("reference", reference); //参考号换成GLVAT TRANSFER
            otherParam.put("narrative", glTransferType.getTransferDesc());
            otherParam.put("redBlueInd", "blue");
            // The deal date is the derived date, because the row's run date was replaced before
            // the loop.
            otherParam.put("dealDate", glSystem.getRunDate());
            glTransferService.glTransferEntry(glTransferType, glSystem, otherParam);
        }
    }
}

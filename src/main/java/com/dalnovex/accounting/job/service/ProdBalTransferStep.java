/*
 * Runs the year-end product balance carry-over, but only when the GL run date is the last day of
 * its year. exe takes the run date from the GL system and works out that year's final date. It
 * calls prodBalTransfer.execute() only when the two are equal; on any other day it logs and
 * returns without doing anything.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.accounting.yearend.api.ProdBalTransfer;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import java.util.Date;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 产品余额结转 年终处理   流程
 */
@Service("prodBalTransferStep")
public class ProdBalTransferStep extends AbstractTStep {
    /**
     * 获取日志对象
     */
    private static final Logger logger = LoggerFactory
            .getLogger(ProdBalTransferStep.class);

    @Resource
    private ProdBalTransfer prodBalTransfer;

    @Resource
    private GlStor glStor;


    public void exe(NormalStepContext normalStepContext) {

        if(logger.isInfoEnabled()){
            logger.info("ProdBalTransferStep begin...");
        }

        // Uses the current run date, not the last run date.
        Date runDate = glStor.getGlSystem().getRunDate();
        // For a run date on the year's final day the two values compare equal; any earlier day in
        // the year ends the step at the return below.
        Date yearLastDate = DateUtils.getYearLastDate(runDate);
        //如果当前时间不为年末，则不执行该操作
        if(!BusiUtil.isEquals(runDate, yearLastDate)){
            if(logger.isInfoEnabled()){
                logger.info("the runDate:{} is not the end of year,exit...", runDate);
            }
            return ;
        }
        // Reached only on the year's last run date.
        prodBalTransfer.execute();
    }
}

/*
 * Reruns the inherited multi-layer posting generation for the day before the current run date. It
 * sets the shifted date on the system record and then calls GenMulPost.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.comet.batch.model.NormalStepContext;

import java.util.Date;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 按前一运行日生成多层账凭证分录
 */
@Service("genOldMulPostStep")
public class GenOldMulPostStep extends GenMulPostStep{
    private static final Logger log = LoggerFactory.getLogger(GenOldMulPostStep.class);
    private static final Logger logger = LoggerFactory.getLogger(GenOldMulPostStep.class);
    @Resource
    private GlStor glStor;

    @Override
    public void exe(NormalStepContext batchContext) {
        logger.info("GenOldMulPostStep begin...");
        //取出系统表记录
        GlSystem glSystem = glStor.getGlSystem();
        Date runDate = glSystem.getRunDate();
        // The shift is written on the record returned by glStor before GenMulPost runs, so its
        // posting-group query uses the previous day while all other system fields keep their
        // values.
        glSystem.setRunDate(DateUtils.addDays(runDate, -1));
        // 生成多层账分录
        GenMulPost(glSystem);
    }
}

/*
 * Deletes expired rows of the many-to-many multi-account daytime reconciliation table. It passes
 * the current run date to the DAO, whose delete decides which rows count as expired.
 */
package com.dalnovex.accounting.job.service.backupcleandata;

import com.dalnovex.accounting.engine.dao.impl.GlMultGroupDaytimeDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 将多对多记录表-法人多账对账【按营业日】过期数据清理
 */
@Service("cleanMultGroupDaytimeStep")
public class CleanMultGroupDaytimeStep extends AbstractTStep {
    private static final Logger log = LoggerFactory.getLogger(CleanMultGroupDaytimeStep.class);

    @Resource
    private GlSystemDao glSystemDao;
    @Resource
    private GlMultGroupDaytimeDao glMultGroupDaytimeDao;

    @Override
    public void exe(NormalStepContext batchContext) {
        Map<String, Object> param = new HashMap<>();
        // The run date is read from the system table through GlSystemDao at execution time, not
        // from GlStor or the step context. The key name runDate must match what the delete
        // statement reads.
        param.put("runDate", glSystemDao.getDate().getRunDate());
        glMultGroupDaytimeDao.deleteMultGroupDaytime(param);
    }
}

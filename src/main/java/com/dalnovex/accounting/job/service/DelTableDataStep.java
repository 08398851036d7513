/*
 * Clears the total check table for one date through the DAO's "delete" statement. The date comes
 * from DateUtils.getLastDay applied to the system's next run date from GlStor, not from the stored
 * run date.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.dao.impl.GlTotalCheckDao;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 清除临时表
 */
@Service("delTableDataStep")
public class DelTableDataStep extends AbstractTStep {
    private static final Logger log = LoggerFactory.getLogger(DelTableDataStep.class);
    @Resource
    private GlTotalCheckDao glTotalCheckDao;
    @Resource
    private GlStor glStor;


    public void exe(NormalStepContext batchContext) {
        GlSystem glSystem = glStor.getGlSystem();
        Date nextRunDate = glSystem.getNextRunDate();
        // The delete depends on getLastDay, so changing that helper changes which rows are
        // removed.
        Date runDate = DateUtils.getLastDay(nextRunDate);
        Map map = new HashMap();
        map.put("runDate", runDate);
        // Only rows matching the runDate parameter of the delete statement are targeted. Other
        // dates stay.
        glTotalCheckDao.delete("delete", map);
    }
}

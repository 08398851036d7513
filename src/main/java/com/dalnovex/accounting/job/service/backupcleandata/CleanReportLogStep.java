/*
 * Deletes expired report log rows, using the current run date and a retention period in months
 * taken from the REPORT_LOG_CLEAN parameter.
 */
package com.dalnovex.accounting.job.service.backupcleandata;

import com.dalnovex.accounting.engine.dao.impl.GlReportLogDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 将日志表-资源操作过期日志清理
 */

@Service("cleanReportLogStep")
public class CleanReportLogStep extends AbstractTStep {
    private static final Logger log = LoggerFactory.getLogger(CleanReportLogStep.class);

    @Resource
    private GlSystemDao glSystemDao;

    @Resource
    private GlStor glStor;

    @Resource
    private GlReportLogDao glReportLogDao;

    @Override
    public void exe(NormalStepContext batchContext) {
        Map<String, Object> param = new HashMap<>();
        param.put("runDate", glSystemDao.getDate().getRunDate());
        // The parameter is parsed as an integer and negated, so a value of 6 is passed to the
        // delete as -6. A missing or non-numeric value makes Integer.valueOf throw
        // NumberFormatException, and the step stops before deleting anything.
        param.put("months", Integer.valueOf(glStor.getParamterValue("REPORT_LOG_CLEAN")) * -1);
        glReportLogDao.deleteReportLog(param);
    }

}

/*
 * Sets the year-adjustment status according to the run date, ignoring the chunk items: on the last
 * day of the year a flag of "N" becomes "M", and on any other day a flag of "D" becomes "N". Each
 * update passes the run date and "JOBR" for the last two arguments.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.dbmodel.GlYearAdjStatus;
import com.dalnovex.accounting.engine.dao.impl.GlYearAdjStatusDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("reportStatusAdjStep")
public class ReportStatusAdjStep extends BaseSegmentStep<GlYearAdjStatus, GlYearAdjStatus> {
    private static final Logger log = LoggerFactory.getLogger(ReportStatusAdjStep.class);
    @Resource
    private GlStor glStor;
    @Resource
    private GlYearAdjStatusDao glYearAdjStatusDao;

    @Override
    @SuppressWarnings("unchecked")
    public void writeChunk(StepContext batchContext, List<GlYearAdjStatus> glYearAdjStatuses) {
        Date runDate = glStor.getGlSystem().getRunDate();
        Date yrDate = DateUtils.getYearLastDate(runDate);
        if (runDate.equals(yrDate)) {//如果跑批日期是年结日
            GlYearAdjStatus glyrAdjStatus = glYearAdjStatusDao.getYearAdjStatus();
            // On the year-end date a null flag counts as "N" and is set to "M"; a flag already "M"
            // or "D" is left as it is.
            String yrAdjStatus = (String) BusiUtil.nvl(glyrAdjStatus.getCompleteFlag(), "N");
            if (BusiUtil.isNotNull(yrAdjStatus) && BusiUtil.isEquals(yrAdjStatus, "N")) {
                glYearAdjStatusDao.updateAdjStatus("M", runDate, "JOBR", "JOBR");
            }
        } else {
            GlYearAdjStatus glyrAdjStatus = glYearAdjStatusDao.getYearAdjStatus();
            // On other dates the null default is "D" instead, so a record without a flag is also
            // set to "N".
            String yrAdjStatus = (String) BusiUtil.nvl(glyrAdjStatus.getCompleteFlag(), "D");
            if (BusiUtil.isNotNull(yrAdjStatus) && BusiUtil.isEquals(yrAdjStatus, "D")) {
                glYearAdjStatusDao.updateAdjStatus("N", runDate, "JOBR", "JOBR");
            }
        }
    }

}

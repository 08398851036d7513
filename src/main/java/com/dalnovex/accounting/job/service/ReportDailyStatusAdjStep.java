/*
 * Moves the year-adjustment status to "D" on any run date that is not the last day of its year.
 * The chunk items are not read: each writeChunk call reads the status record from
 * GlYearAdjStatusDao and updates it only when its flag is "N", stamping the run date.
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

@Service("reportDailyStatusAdjStep")
public class ReportDailyStatusAdjStep extends BaseSegmentStep<GlYearAdjStatus, GlYearAdjStatus> {
    private static final Logger log = LoggerFactory.getLogger(ReportDailyStatusAdjStep.class);
    @Resource
    private GlYearAdjStatusDao glYearAdjStatusDao;
    @Resource
    private GlStor glStor;

    @Override
    public void writeChunk(StepContext batchContext, List<GlYearAdjStatus> glYearAdjStatuses) {
        Date runDate = glStor.getGlSystem().getRunDate();
        Date yrDate = DateUtils.getYearLastDate(runDate);
        if (!runDate.equals(yrDate)) {//跑批日期不是年结日
            GlYearAdjStatus glyrAdjStatus = glYearAdjStatusDao.getYearAdjStatus();//判断年结记录表 状态是否是N
            // A null complete flag counts as "N", so a record without a flag is also moved to "D";
            // on the year's last date nothing changes.
            String yrAdjStatus = (String) BusiUtil.nvl(glyrAdjStatus.getCompleteFlag(), "N");

            if (BusiUtil.isNotNull(yrAdjStatus) && BusiUtil.isEquals(yrAdjStatus, "N")) {
                glYearAdjStatusDao.updateAdjStatus("D", runDate, "JOBR", "JOBR");
            }

        }
    }

}

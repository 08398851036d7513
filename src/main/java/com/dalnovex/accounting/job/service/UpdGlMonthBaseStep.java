/*
 * Carries GL month-base balances forward into the current accounting period for each branch, but
 * only at a period boundary. getSegmentList returns no segments unless the last run date was a
 * month end or the system period is YM. writeChunk repeats that check, then picks the current and
 * previous period codes and years from GlStor's system record. For each branch, genBranchData
 * copies the previous period's rows that have no counterpart yet, rolls the opening balances
 * forward, zeroes the net amounts and batch-inserts the result.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.dbmodel.GlMonthBase;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.dao.impl.GlMonthBaseDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.comet.batch.model.DataLocation;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.Segment;
import com.dalnovex.comet.batch.model.StepContext;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * @ClassName: UpdGlMonthBaseStep
 * @Description: 更新GL基础数据Step
 */
@Service("updGlMonthBaseStep")
public class UpdGlMonthBaseStep extends BaseSegmentStep<GlFmBranch, GlFmBranch> {

    private static final Logger log = LoggerFactory.getLogger(UpdGlMonthBaseStep.class);

    @Resource
    private GlMonthBaseDao glMonthBaseDao;

    @Resource
    private GlStor glStor;

    @Override
    public List<Segment> getSegmentList(PartitionContext partitionContext, DataLocation dataLocation) {
        final GlSystem glSystem = glStor.getGlSystem();
        Date lastRunDate = glSystem.getLastRunDate();
        boolean isYm = BusiUtil.isEquals(glSystem.getPeriodNo(), "YM");
        // When the last run date is not the last day of its month and the period is not YM, no
        // segments are produced, so no branch is processed for that run.
        if (BusiUtil.isNotEquals(lastRunDate, DateUtils.getMonthLastDay(lastRunDate)) && !isYm) {
            return Collections.EMPTY_LIST;
        }
        return super.getSegmentList(partitionContext, dataLocation);
    }

    @Override
    public void writeChunk(StepContext stepContext, List<GlFmBranch> item) {
        if (BusiUtil.isNull(item)) {
            return;
        }
        final GlSystem glSystem = glStor.getGlSystem();
        Date runDate = glSystem.getRunDate();
        Date lastRunDate = glSystem.getLastRunDate();
        String curPeriodNo = glSystem.getPeriodNo();

        Date yearFirst = DateUtils.getYearFirstDate(runDate);
        String periodNo = null, year = null, lastPeriodNo = null, lastYear = null;
        boolean isYm = BusiUtil.isEquals(curPeriodNo, "YM");


        // The same gate as getSegmentList, written as a double negative: true when the last run
        // date is a month end or the period is YM.
        if (!BusiUtil.isNotEquals(lastRunDate, DateUtils.getMonthLastDay(lastRunDate)) || isYm) {
            // Year-end run: the YM period follows M12 of the same year.
            if (BusiUtil.isEquals(curPeriodNo, "YM") && BusiUtil.isEquals(runDate, DateUtils.getMonthLastDay(runDate))) {
                periodNo = "YM";
                year = String.valueOf(DateUtils.getYear(runDate));
                lastPeriodNo = "M12";
                lastYear = String.valueOf(DateUtils.getYear(runDate));
            } else if (BusiUtil.isEquals(curPeriodNo, "M1") && BusiUtil.isEquals(lastRunDate, DateUtils.getMonthLastDay(lastRunDate))) {
                periodNo = "M1";
                year = String.valueOf(DateUtils.getYear(runDate));
                lastPeriodNo = "YM";
                lastYear = String.valueOf(DateUtils.getYear(DateUtils.getLastYear(runDate)));
            } else {
                periodNo = "M" + DateUtils.getMonth(runDate);
                year = String.valueOf(DateUtils.getYear(runDate));
                lastPeriodNo = "M" + DateUtils.getMonth(lastRunDate);
                lastYear = String.valueOf(DateUtils.getYear(lastRunDate));
            }

            for (GlFmBranch glFmBranch : item) {
                genBranchData(yearFirst, periodNo, year, lastPeriodNo, lastYear, glFmBranch.getBranch());
            }
        }
    }

    private void genBranchData(Date yearFirst, String periodNo, String year, String lastPeriodNo, String lastYear, String branch) {
        // Without previous-period rows there is nothing to carry forward, so the branch is logged
        // and skipped.
        List<GlMonthBase> lastMonthBases = glMonthBaseDao.getPeriodData(branch, lastYear, lastPeriodNo);
        if (BusiUtil.isNull(lastMonthBases)) {
            log.error("上一会计期间数据为空");
            return;
        }

        List<GlMonthBase> thisMonthBases = glMonthBaseDao.getPeriodData(branch, year, periodNo);
        // Keys of rows already in the current period, so running the step again does not insert
        // duplicates.
        Set<String> thisKeys = new HashSet<>();
        if (BusiUtil.isNotNull(thisMonthBases)) {
            for (GlMonthBase thisMonthBase : thisMonthBases) {
                thisKeys.add(getKey(thisMonthBase, periodNo, year));
            }
        }

        List<GlMonthBase> glMonthBaseList = new ArrayList<>();
        for (GlMonthBase lastMonthBase : lastMonthBases) {
            // Both keys are built with the current period and year, so the match really compares
            // branch, currency, GL code, profit center, company and system id.
            String key = getKey(lastMonthBase, periodNo, year);
            if (!thisKeys.contains(key)) {
                GlMonthBase glMonthBaseNew = new GlMonthBase();
                glMonthBaseNew.setBranch(lastMonthBase.getBranch());
                glMonthBaseNew.setCcy(lastMonthBase.getCcy());
                glMonthBaseNew.setGlCode(lastMonthBase.getGlCode());
                glMonthBaseNew.setProfitCenter(lastMonthBase.getProfitCenter());
                glMonthBaseNew.setCompany(lastMonthBase.getCompany());
                glMonthBaseNew.setPeriodNo(periodNo);
                glMonthBaseNew.setYear(year);
                glMonthBaseNew.setSystemId(lastMonthBase.getSystemId());
                // New opening balance = previous opening + previous net movement, per side. For
                // example, a credit opening of 100 with net 20 gives 120, and the net amounts
                // restart at zero.
                glMonthBaseNew.setBeginBalCr(lastMonthBase.getBeginBalCr().add(lastMonthBase.getNetAmtCr()));
                glMonthBaseNew.setBeginBalDr(lastMonthBase.getBeginBalDr().add(lastMonthBase.getNetAmtDr()));
                glMonthBaseNew.setNetAmtCr(BigDecimal.ZERO);
                glMonthBaseNew.setNetAmtDr(BigDecimal.ZERO);
                glMonthBaseNew.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
                // TranDate is set to the first day of the run date's year, not to the run date
                // itself.
                glMonthBaseNew.setTranDate(yearFirst);
                glMonthBaseList.add(glMonthBaseNew);
            }
        }

        if (BusiUtil.isNotNull(glMonthBaseList)) {
            glMonthBaseDao.insertAddBatch(glMonthBaseList);
        }

    }

    private String getKey(GlMonthBase glMonthBase, String periodNo, String year) {
        return glMonthBase.getBranch() + glMonthBase.getCcy()
                + glMonthBase.getGlCode() + glMonthBase.getProfitCenter()
                + glMonthBase.getCompany() + periodNo + year + glMonthBase.getSystemId();
    }
}

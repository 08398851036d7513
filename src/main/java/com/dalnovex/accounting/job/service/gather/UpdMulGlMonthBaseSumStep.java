/*
 * Adds month-opening balance rows for the current accounting period, per branch, by carrying
 * forward rows from the previous period that have no counterpart yet. getSegmentList and
 * writeChunk both skip the work unless the last run date is a month end or the current period is
 * YM. writeChunk works out the current and source period numbers and years once per chunk from the
 * system run dates. It then calls genBranchData for each branch, which compares the two periods'
 * rows by key and inserts the missing ones in one batch.
 */
package com.dalnovex.accounting.job.service.gather;

import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dbmodel.MulGlMonthBaseSum;
import com.dalnovex.accounting.engine.dao.impl.MulGlMonthBaseSumDao;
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
 * (根据上一会计期间数据补当前期间月初余额 新增记录)
 *
 *
 */
@Service("updMulGlMonthBaseSumStep")
public class UpdMulGlMonthBaseSumStep extends BaseSegmentStep<GlFmBranch, GlFmBranch> {
    private static Logger logger = LoggerFactory.getLogger(UpdMulGlMonthBaseSumStep.class);

    @Resource
    private MulGlMonthBaseSumDao mulGlMonthBaseSumDao;
    @Resource
    private GlStor glStor;

    @Override
    public List<Segment> getSegmentList(PartitionContext partitionContext, DataLocation dataLocation) {
        GlSystem glSystem = glStor.getGlSystem();
        Date lastRunDate = glSystem.getLastRunDate();

        boolean isYm = BusiUtil.isEquals(glSystem.getPeriodNo(), "YM");
        if (BusiUtil.isNotEquals(lastRunDate, DateUtils.getMonthLastDay(lastRunDate)) && !isYm) {
            return Collections.EMPTY_LIST;
        }

        return super.getSegmentList(partitionContext, dataLocation);
    }


    public void writeChunk(StepContext stepContext, List<GlFmBranch> item) {
        if (BusiUtil.isNull(item)) {
            return;
        }
        GlSystem glSystem = glStor.getGlSystem();
        Date runDate = glSystem.getRunDate();
        Date lastRunDate = glSystem.getLastRunDate();
        String curPeriodNo = glSystem.getPeriodNo();
        boolean isYm = BusiUtil.isEquals(curPeriodNo, "YM");
        // This repeats the month-end or YM test from getSegmentList before any period is derived.
        if (BusiUtil.isNotEquals(lastRunDate, DateUtils.getMonthLastDay(lastRunDate)) && !isYm) {
            return;
        }

        String periodNo = null;
        String year = null;
        String lastPeriodNo = null;
        String lastYear = null;

        // A YM period on a month-end run date is paired with M12 of the same year as its source
        // period.
        if (BusiUtil.isEquals(curPeriodNo, "YM") && BusiUtil.isEquals(runDate, DateUtils.getMonthLastDay(runDate))) {
            periodNo = "YM";
            year = String.valueOf(DateUtils.getYear(runDate));

            lastPeriodNo = "M12";
            lastYear = String.valueOf(DateUtils.getYear(runDate));
        } else if (BusiUtil.isEquals(curPeriodNo, "M1") &&
                BusiUtil.isEquals(lastRunDate, DateUtils.getMonthLastDay(lastRunDate))) {
            // M1 after a month-end last run date takes its source from the YM period of the
            // previous year.
            periodNo = "M1";
            year = String.valueOf(DateUtils.getYear(runDate));

            lastPeriodNo = "YM";
            lastYear = String.valueOf(DateUtils.getYear(DateUtils.getLastYear(runDate)));
        } else {
            // Otherwise each period is M plus a month number; for example, a run date in month 6
            // and a last run date in month 5 give a current period M6 and a source period M5, each
            // with its own date's year.
            periodNo = "M" + DateUtils.getMonth(runDate);
            year = String.valueOf(DateUtils.getYear(runDate));

            lastPeriodNo = "M" + DateUtils.getMonth(lastRunDate);
            lastYear = String.valueOf(DateUtils.getYear(lastRunDate));
        }

        for (GlFmBranch glFmBranch : item) {
            genBranchData(runDate, periodNo, year, lastPeriodNo, lastYear, glFmBranch.getBranch());
        }
    }

    private void genBranchData(Date runDate, String periodNo, String year, String lastPeriodNo, String lastYear, String branch) {
        //获取上一个期间的期间数据
        List<MulGlMonthBaseSum> lastMonthBases = mulGlMonthBaseSumDao.getPeriodData(branch, lastYear, lastPeriodNo);
        // When the source period has no rows, the branch is skipped after logging an error, and
        // nothing is inserted.
        if (BusiUtil.isNull(lastMonthBases)) {
            logger.error("上一会计期间数据为空");
            return;
        }

        //获取这个期间的期间数据
        List<MulGlMonthBaseSum> thisMonthBases = mulGlMonthBaseSumDao.getPeriodData(branch, year, periodNo);
        Set<String> thisKeys = new HashSet<>();
        if (BusiUtil.isNotNull(thisMonthBases)) {
            for (MulGlMonthBaseSum thisMonthBase : thisMonthBases) {
                // The keys of rows already in the current period are collected so those rows are
                // not inserted a second time.
                thisKeys.add(getKey(thisMonthBase, periodNo, year));
            }
        }

        List<MulGlMonthBaseSum> glMonthBaseSumList = new ArrayList<>();
        for (MulGlMonthBaseSum lastMonthBase : lastMonthBases) {
            // Source rows are keyed with the current period and year too, so a match depends only
            // on branch, business unit, GL code, profit center and company.
            String key = getKey(lastMonthBase, periodNo, year);
            if (!thisKeys.contains(key)) {
                MulGlMonthBaseSum glMonthBaseNew = new MulGlMonthBaseSum();

                glMonthBaseNew.setBranch(lastMonthBase.getBranch());
                glMonthBaseNew.setBusinessUnit(lastMonthBase.getBusinessUnit());
                glMonthBaseNew.setGlCode(lastMonthBase.getGlCode());
                glMonthBaseNew.setProfitCenter(lastMonthBase.getProfitCenter());
                glMonthBaseNew.setCompany(lastMonthBase.getCompany());
                glMonthBaseNew.setPeriodNo(periodNo);
                glMonthBaseNew.setYear(year);

                // The opening balance carries forward as the prior opening plus the prior net
                // movement; for example, a credit opening of 200 with net 30 gives 230, while the
                // new period's net amounts start at zero.
                glMonthBaseNew.setBeginBalCr(lastMonthBase.getBeginBalCr().add(lastMonthBase.getNetAmtCr()));
                glMonthBaseNew.setBeginBalDr(lastMonthBase.getBeginBalDr().add(lastMonthBase.getNetAmtDr()));
                glMonthBaseNew.setNetAmtCr(BigDecimal.ZERO);
                glMonthBaseNew.setNetAmtDr(BigDecimal.ZERO);
                glMonthBaseNew.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
                glMonthBaseNew.setTranDate(runDate);
                glMonthBaseSumList.add(glMonthBaseNew);
            }
        }

        // The batch insert runs only when at least one row is missing.
        if (BusiUtil.isNotNull(glMonthBaseSumList)) {
            mulGlMonthBaseSumDao.insertAddBatch(glMonthBaseSumList);
        }
    }

    /**
     * The identifying fields are concatenated with no separator between them.
     */
    private String getKey(MulGlMonthBaseSum glMonthBaseSum, String periodNo, String year) {
        return glMonthBaseSum.getBranch() + glMonthBaseSum.getBusinessUnit() + glMonthBaseSum.getGlCode() +
                glMonthBaseSum.getProfitCenter() + glMonthBaseSum.getCompany() + periodNo + year;
    }

}

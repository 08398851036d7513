/*
 * Carries G/L month summary balances into a new accounting period for each branch in the chunk.
 * getSegmentList and writeChunk both skip work unless the last run date is the last day of its
 * month or the system period is YM. writeChunk picks the current and previous period number and
 * year from the run dates and period. genBranchData then reads the previous period's rows for the
 * branch and inserts a current-period row for each one that has no counterpart yet, with opening
 * balances rolled forward and net amounts zeroed. Rows already present for the current period are
 * never changed.
 */
package com.dalnovex.accounting.job.service.gather;

import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.dbmodel.GlMonthBaseSum;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.dao.impl.GlMonthBaseSumDao;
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
 * 初始化各分支行G/L基础数据(月汇)
 */
@Service("updGlMonthBaseSumStep")
public class UpdGlMonthBaseSumStep extends BaseSegmentStep<GlFmBranch, GlFmBranch> {

    private static Logger logger = LoggerFactory.getLogger(UpdGlMonthBaseSumStep.class);
    @Resource
    private GlMonthBaseSumDao glMonthBaseSumDao;
    @Resource
    private GlStor glStor;

    @Override
    public List<Segment> getSegmentList(PartitionContext partitionContext, DataLocation dataLocation) {
        GlSystem glSystem = glStor.getGlSystem();
        Date lastRunDate = glSystem.getLastRunDate();
        // Work proceeds only when lastRunDate is the last day of its month or the period is YM.
        // Otherwise an empty segment list is returned.
        boolean isYm = BusiUtil.isEquals(glSystem.getPeriodNo(), "YM");
        if (BusiUtil.isNotEquals(lastRunDate, DateUtils.getMonthLastDay(lastRunDate)) && !isYm) {
            return Collections.EMPTY_LIST;
        }
        return super.getSegmentList(partitionContext, dataLocation);
    }

    public void writeChunk(StepContext stepContext, List<GlFmBranch> item) {
        if (BusiUtil.isNull(item)) return;
        GlSystem glSystem = glStor.getGlSystem();
        Date runDate = glSystem.getRunDate();
        Date lastRunDate = glSystem.getLastRunDate();

        String curPeriodNo = glSystem.getPeriodNo();

        boolean isYm = BusiUtil.isEquals(curPeriodNo, "YM");
        // The same guard is repeated so that a chunk reaching this method outside a period
        // boundary still writes nothing.
        if (BusiUtil.isNotEquals(lastRunDate, DateUtils.getMonthLastDay(lastRunDate)) && !isYm) {
            return;
        }
        String periodNo = null;
        String year = null;

        //前一个会计期间编号
        String lastPeriodNo = null;
        //前一个会计期间的年份
        String lastYear = null;

        //决算日
        if (BusiUtil.isEquals(curPeriodNo, "YM") && BusiUtil.isEquals(runDate, DateUtils.getMonthLastDay(runDate))) {
            // Year-end case: when the period is YM and runDate is a month end, the current period
            // YM follows M12 of the same year.
            periodNo = "YM";
            year = String.valueOf(DateUtils.getYear(runDate));
            lastPeriodNo = "M12";
            lastYear = String.valueOf(DateUtils.getYear(runDate));
        }
        //第一日
        else if (BusiUtil.isEquals(curPeriodNo, "M1") && BusiUtil.isEquals(lastRunDate, DateUtils.getMonthLastDay(lastRunDate))) {
            // First-month case: the previous period is YM of the prior year, so lastYear comes
            // from getLastYear(runDate).
            periodNo = "M1";
            year = String.valueOf(DateUtils.getYear(runDate));
            lastPeriodNo = "YM";
            lastYear = String.valueOf(DateUtils.getYear(DateUtils.getLastYear(runDate)));
        }
        //正常日期
        else {
            // Otherwise the period names come from month numbers. For example, if getMonth gives 3
            // for runDate and 2 for lastRunDate, M2 of lastRunDate's year is carried into M3 of
            // runDate's year.
            periodNo = "M" + DateUtils.getMonth(runDate);
            year = String.valueOf(DateUtils.getYear(runDate));
            lastPeriodNo = "M" + DateUtils.getMonth(lastRunDate);
            lastYear = String.valueOf(DateUtils.getYear(lastRunDate));
        }

        for (GlFmBranch glFmBranch : item) {
            // Period values are worked out once per chunk and shared by every branch in it.
            genBranchData(runDate, periodNo, year, lastPeriodNo, lastYear, glFmBranch.getBranch());
        }
    }

    /**
     * 插入产生本期余额数据
     */
    private void genBranchData(Date runDate, String periodNo, String year, String lastPeriodNo, String lastYear, String branch) {
        // With no previous-period rows for the branch there is nothing to carry forward, so the
        // case is logged and the branch is skipped.
        List<GlMonthBaseSum> lastMonthBases = glMonthBaseSumDao.getPeriodData(branch, lastYear, lastPeriodNo);
        if (BusiUtil.isNull(lastMonthBases)) {
            logger.error("上一会计期间数据为空");
            return;
        }
        List<GlMonthBaseSum> thisMonthBases = glMonthBaseSumDao.getPeriodData(branch, year, periodNo);
        // Keys of rows already present for the current period. A rerun therefore inserts only the
        // missing rows and never duplicates existing ones.
        Set<String> thisKeys = new HashSet<>();
        if (BusiUtil.isNotNull(thisMonthBases)) {
            for (GlMonthBaseSum thisMonthBase : thisMonthBases) {
                thisKeys.add(getKey(thisMonthBase, periodNo, year));
            }
        }

        List<GlMonthBaseSum> glMonthBaseSumList = new ArrayList<>();
        for (GlMonthBaseSum lastMonthBase : lastMonthBases) {
            // The previous row is keyed with the current period and year. The match therefore
            // depends only on branch, currency, GL code, profit center, company and system id.
            String key = getKey(lastMonthBase, periodNo, year);
            if (!thisKeys.contains(key)) {
                GlMonthBaseSum glMonthBaseNew = new GlMonthBaseSum();
                glMonthBaseNew.setBranch(lastMonthBase.getBranch());
                glMonthBaseNew.setCcy(lastMonthBase.getCcy());
                glMonthBaseNew.setGlCode(lastMonthBase.getGlCode());
                glMonthBaseNew.setProfitCenter(lastMonthBase.getProfitCenter());
                glMonthBaseNew.setCompany(lastMonthBase.getCompany());
                glMonthBaseNew.setPeriodNo(periodNo);
                glMonthBaseNew.setYear(year);
                glMonthBaseNew.setSystemId(lastMonthBase.getSystemId());

                //更新期初余额为（期初余额+净额），因为上一期已结转
                glMonthBaseNew.setBeginBalCr(lastMonthBase.getBeginBalCr().add(lastMonthBase.getNetAmtCr()));
                // For example, begin credit 1000 and net credit 200 give a new begin credit of
                // 1200; debit follows the same rule.
                glMonthBaseNew.setBeginBalDr(lastMonthBase.getBeginBalDr().add(lastMonthBase.getNetAmtDr()));

                //净额为0，因为新期间没有发生额
                glMonthBaseNew.setNetAmtCr(BigDecimal.ZERO);
                glMonthBaseNew.setNetAmtDr(BigDecimal.ZERO);

                glMonthBaseNew.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
                glMonthBaseNew.setTranDate(runDate);

                glMonthBaseSumList.add(glMonthBaseNew);
            }
        }

        if (BusiUtil.isNotNull(glMonthBaseSumList)) {
            // All new rows of the branch are inserted in one batch, and only when at least one is
            // missing.
            glMonthBaseSumDao.insertAddBatch(glMonthBaseSumList);
        }
    }

    private String getKey(GlMonthBaseSum glMonthBaseSum, String periodNo, String year) {
        // Fields are concatenated with no separator, and a null field contributes the text null.
        return glMonthBaseSum.getBranch()
                + glMonthBaseSum.getCcy()
                + glMonthBaseSum.getGlCode()
                + glMonthBaseSum.getProfitCenter()
                + glMonthBaseSum.getCompany()
                + periodNo + year
                + glMonthBaseSum.getSystemId();
    }
}

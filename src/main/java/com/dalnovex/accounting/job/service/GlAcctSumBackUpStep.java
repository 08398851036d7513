/*
 * Copies each account summary row of every branch in the chunk into summary history as a snapshot
 * dated by getLastDay of the next run date. Balances of the prior summary snapshot, found by the
 * previous day's date and period, become the last balances of the new row, and credit and debit
 * transaction amounts are read from summary posting group history between the run date and the
 * backup date. The system record must be in the step context under AcCommonEnum.SYSTEM's code,
 * since writeChunk takes every date and period number from it.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.convert.GlAcctSumToGlAcctSumHistConvert;
import com.dalnovex.accounting.dbmodel.GlAcctSum;
import com.dalnovex.accounting.dbmodel.GlAcctSumHist;
import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.dbmodel.GlPostGroupSumHist;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dict.AcCommonEnum;
import com.dalnovex.accounting.engine.dao.impl.GlAcctSumDao;
import com.dalnovex.accounting.engine.dao.impl.GlAcctSumHistDao;
import com.dalnovex.accounting.engine.dao.impl.GlPostGroupSumHistDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.comet.batch.model.StepContext;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * <pre>
 * <b>会计科目汇总历史表备份</b>
 * <b>说明：</b>
 *         1、备份会计科目本日余额
 * </pre>
 */
@Service("glAcctSumBackUpStep")
public class GlAcctSumBackUpStep extends BaseSegmentStep<GlFmBranch, GlFmBranch> {

    @Resource
    private GlAcctSumDao glAcctSumDao;

    @Resource
    private GlAcctSumHistDao glAcctSumHistDao;

    @Resource
    private GlPostGroupSumHistDao glPostGroupSumHistDao;

    @Override
    public void writeChunk(StepContext batchContext, List<GlFmBranch> branchList) {

        GlSystem glSystem = (GlSystem)batchContext.getParam(AcCommonEnum.SYSTEM.getCode());
        //当前营业日
        Date runDate = glSystem.getRunDate();
        String periodNo = glSystem.getPeriodNo();
        //跑批前最后一天
        Date lastRunDate = DateUtils.getLastDay(runDate);
        Date yearLastDate = DateUtils.getYearLastDate(lastRunDate);
        String lastPeriodNo = "M" + DateUtils.getMonth(lastRunDate);
        if (BusiUtil.isEquals(lastRunDate,yearLastDate)){
            lastPeriodNo = "YM";
        }
        //跑批后下一个营业日
        Date nextRunDate = glSystem.getNextRunDate();
        // This date is both the new snapshot's backup date and the end of the range for
        // transaction amounts.
        Date lastNextRunDate = DateUtils.getLastDay(nextRunDate);

        for (GlFmBranch glFmBranch : branchList) {
            GlAcctSum queryAcctSum = new GlAcctSum();
            queryAcctSum.setBranch(glFmBranch.getBranch());
            List<GlAcctSum> glAcctSumList = glAcctSumDao.selectList(queryAcctSum);
            // A branch with no summary rows is skipped and adds nothing to history.
            if (BusiUtil.isNull(glAcctSumList)) {
                continue;
            }
            List<GlAcctSumHist> backUpGlAcctSumList = new ArrayList<>();
            GlAcctSumHist queryAcctSumHist = new GlAcctSumHist();
            queryAcctSumHist.setBranch(glFmBranch.getBranch());
            queryAcctSumHist.setBackupDate(lastRunDate);
            queryAcctSumHist.setPeriodNo(lastPeriodNo);
            List<GlAcctSumHist> glAcctSumHistList = glAcctSumHistDao.selectList(queryAcctSumHist);
            // Maps.uniqueIndex throws on a duplicate internal key, so the prior history for one
            // branch, date and period must hold at most one row per summary.
            Map<Long,GlAcctSumHist> glAcctSumHistMap = Maps.uniqueIndex(glAcctSumHistList,sumHist -> sumHist.getInternalKey());

            for (GlAcctSum glAcctSum : glAcctSumList) {
                GlAcctSumHist glAcctSumHist = GlAcctSumToGlAcctSumHistConvert.INSTANCE.to(glAcctSum);
                BigDecimal lastActualBal = BigDecimal.ZERO;
                BigDecimal lastDrActualBal = BigDecimal.ZERO;
                BigDecimal lastCrActualBal = BigDecimal.ZERO;

                // Without a prior snapshot the summary keeps zero for all three last balances.
                GlAcctSumHist acctSumHist = glAcctSumHistMap.get(glAcctSum.getInternalKey());
                if (BusiUtil.isNotNull(acctSumHist)){
                    lastActualBal = acctSumHist.getActualBal();
                    lastDrActualBal = acctSumHist.getDrActualBal();
                    lastCrActualBal = acctSumHist.getCrActualBal();
                }
                glAcctSumHist.setLastActualBal(lastActualBal);
                glAcctSumHist.setLastDrActualBal(lastDrActualBal);
                glAcctSumHist.setLastCrActualBal(lastCrActualBal);

                //查询本期借贷发生额
                Map<String, Object> queryParam = new HashMap<>();
                // The amount query matches the summary's full key and the range from the run date
                // to the backup date; with no match both amounts are set to zero rather than left
                // null.
                queryParam.put("branch", glAcctSum.getBranch());
                queryParam.put("glCode", glAcctSum.getGlCode());
                queryParam.put("ccy", glAcctSum.getCcy());
                queryParam.put("groupClient", glAcctSum.getGroupClient());
                queryParam.put("systemId", glAcctSum.getSystemId());
                queryParam.put("clientNo", glAcctSum.getClientNo());
                queryParam.put("profitCenter", glAcctSum.getProfitCenter());
                queryParam.put("seqNo",glAcctSum.getSeqNo());
                queryParam.put("company",glAcctSum.getCompany());
                queryParam.put("startDate", runDate);
                queryParam.put("endDate", lastNextRunDate);
                GlPostGroupSumHist glPostGroupSumHist = (GlPostGroupSumHist)glPostGroupSumHistDao.selectOne("queryCrDrAmt",queryParam);
                if (BusiUtil.isNotNull(glPostGroupSumHist)) {
                    glAcctSumHist.setCrTranAmt(glPostGroupSumHist.getCrTranAmt());
                    glAcctSumHist.setDrTranAmt(glPostGroupSumHist.getDrTranAmt());
                }else {
                    glAcctSumHist.setCrTranAmt(BigDecimal.ZERO);
                    glAcctSumHist.setDrTranAmt(BigDecimal.ZERO);
                }
                // Period number and backup date are set after conversion, so they override any
                // values the conversion set.
                glAcctSumHist.setPeriodNo(periodNo);
                glAcctSumHist.setBackupDate(lastNextRunDate);

                backUpGlAcctSumList.add(glAcctSumHist);
            }
            // Rows are collected per branch and written with one batch insert once all of that
            // branch's summaries are converted.
            glAcctSumHistDao.insertAddBatch(backUpGlAcctSumList);
        }
    }
}

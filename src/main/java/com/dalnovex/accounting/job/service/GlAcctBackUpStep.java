/*
 * Copies each general-ledger account of every branch in the chunk into account history as a
 * snapshot dated by getLastDay of the next run date. For each account the balances of the prior
 * snapshot become the last balances, and credit and debit transaction amounts come from posting
 * group history between the run date and the backup date. writeChunk needs the system record in
 * the step context under AcCommonEnum.SYSTEM's code, since all dates and period numbers are taken
 * from it.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.convert.GlAcctToGlAcctHistConvert;
import com.dalnovex.accounting.dbmodel.GlAcct;
import com.dalnovex.accounting.dbmodel.GlAcctHist;
import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.dbmodel.GlPostGroupHist;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dict.AcCommonEnum;
import com.dalnovex.accounting.engine.dao.impl.GlAcctDao;
import com.dalnovex.accounting.engine.dao.impl.GlAcctHistDao;
import com.dalnovex.accounting.engine.dao.impl.GlPostGroupHistDao;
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
 * <b>会计科目历史表备份</b>
 * <b>说明：</b>
 *         1、备份会计科目本日余额
 * </pre>
 */
@Service("glAcctBackUpStep")
public class GlAcctBackUpStep extends BaseSegmentStep<GlFmBranch, GlFmBranch> {

    @Resource
    private GlAcctDao glAcctDao;

    @Resource
    private GlAcctHistDao glAcctHistDao;

    @Resource
    private GlPostGroupHistDao glPostGroupHistDao;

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
        // The new snapshot is dated by getLastDay of the next run date, which is also the end of
        // the range used for transaction amounts.
        Date lastNextRunDate = DateUtils.getLastDay(nextRunDate);

        for (GlFmBranch glFmBranch : branchList) {
            GlAcct queryAcct = new GlAcct();
            queryAcct.setBranch(glFmBranch.getBranch());
            // A branch with no accounts is skipped, so it adds no history rows.
            List<GlAcct> glAcctList = glAcctDao.selectList(queryAcct);
            if (BusiUtil.isNull(glAcctList)) {
                continue;
            }
            List<GlAcctHist> backUpGlAcctList = new ArrayList<>();
            GlAcctHist queryAcctHist = new GlAcctHist();
            queryAcctHist.setBranch(glFmBranch.getBranch());
            queryAcctHist.setBackupDate(lastRunDate);
            queryAcctHist.setPeriodNo(lastPeriodNo);
            List<GlAcctHist> glAcctHistList = glAcctHistDao.selectList(queryAcctHist);
            // Maps.uniqueIndex keys prior history by internal key and throws if two rows share
            // one, so at most one prior snapshot per account may exist for that date and period.
            Map<Long,GlAcctHist> glAcctHistMap = Maps.uniqueIndex(glAcctHistList,hist -> hist.getInternalKey());

            for (GlAcct glAcct : glAcctList) {
                GlAcctHist glAcctHist = GlAcctToGlAcctHistConvert.INSTANCE.to(glAcct);
                BigDecimal lastActualBal = BigDecimal.ZERO;
                BigDecimal lastDrActualBal = BigDecimal.ZERO;
                BigDecimal lastCrActualBal = BigDecimal.ZERO;
                // An account with no prior snapshot keeps zero for all three last balances.
                GlAcctHist acctHist = glAcctHistMap.get(glAcct.getInternalKey());
                if (BusiUtil.isNotNull(acctHist)){
                    lastActualBal = acctHist.getActualBal();
                    lastDrActualBal = acctHist.getDrActualBal();
                    lastCrActualBal = acctHist.getCrActualBal();
                }
                glAcctHist.setLastActualBal(lastActualBal);
                glAcctHist.setLastDrActualBal(lastDrActualBal);
                glAcctHist.setLastCrActualBal(lastCrActualBal);

                //查询本期借贷发生额
                Map<String, Object> queryParam = new HashMap<>();
                // Posting group history is matched on the account's full key and the
                // run-date-to-backup-date range; with no match both amounts are set to zero rather
                // than left null.
                queryParam.put("branch", glAcct.getBranch());
                queryParam.put("glCode", glAcct.getGlCode());
                queryParam.put("ccy", glAcct.getCcy());
                queryParam.put("groupClient", glAcct.getGroupClient());
                queryParam.put("systemId", glAcct.getSystemId());
                queryParam.put("clientNo", glAcct.getClientNo());
                queryParam.put("profitCenter", glAcct.getProfitCenter());
                queryParam.put("seqNo",glAcct.getSeqNo());
                queryParam.put("company",glAcct.getCompany());
                queryParam.put("startDate", runDate);
                queryParam.put("endDate", lastNextRunDate);
                GlPostGroupHist glPostGroupHist = (GlPostGroupHist)glPostGroupHistDao.selectOne("queryCrDrAmt",queryParam);
                if (BusiUtil.isNotNull(glPostGroupHist)) {
                    glAcctHist.setCrTranAmt(glPostGroupHist.getCrTranAmt());
                    glAcctHist.setDrTranAmt(glPostGroupHist.getDrTranAmt());
                }else {
                    glAcctHist.setCrTranAmt(BigDecimal.ZERO);
                    glAcctHist.setDrTranAmt(BigDecimal.ZERO);
                }
                // Backup date and period number are set after conversion, so they override any
                // values the conversion set.
                glAcctHist.setBackupDate(lastNextRunDate);
                glAcctHist.setPeriodNo(periodNo);
                backUpGlAcctList.add(glAcctHist);
            }
            // One batch insert per branch, after all of its accounts are converted.
            glAcctHistDao.insertAddBatch(backUpGlAcctList);
        }
    }
}

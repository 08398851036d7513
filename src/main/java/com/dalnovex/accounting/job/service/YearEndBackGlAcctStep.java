/*
 * Copies GL account balances into the history table for the run date, working one data segment at
 * a time. beforeSegment initialises the step through stepInit, builds a condition map with the
 * segment bounds, and deletes any existing history rows for that backup date, so a rerun does not
 * duplicate them. writeChunk converts each account to a history row and fills in previous balances
 * from the prior day's history, matched by internal key. It then adds debit and credit turnover
 * for the run date from the post group history and batch-inserts the rows.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.convert.GlAcctToGlAcctHistConvert;
import com.dalnovex.accounting.dbmodel.GlAcct;
import com.dalnovex.accounting.dbmodel.GlAcctHist;
import com.dalnovex.accounting.dbmodel.GlPostGroupHist;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dict.AcCommonEnum;
import com.dalnovex.accounting.dict.DataDict;
import com.dalnovex.accounting.engine.dao.impl.GlAcctHistDao;
import com.dalnovex.accounting.engine.dao.impl.GlPostGroupHistDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.job.base.StepInit;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.comet.batch.model.StepContext;
import com.dalnovex.comet.commons.utils.BusiUtil;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 余额备份
 */
@Service("yearEndBackGlAcctStep")
public class YearEndBackGlAcctStep extends BaseSegmentStep<GlAcct, GlAcct> {

    private static final Logger log = LoggerFactory.getLogger(YearEndBackGlAcctStep.class);

    @Resource
    private GlAcctHistDao glAcctHistDao;

    @Resource
    private StepInit stepInit;

    @Resource
    private GlPostGroupHistDao glPostGroupHistDao;

    @Override
    public void beforeSegment(StepContext stepContext) {

        // 组装
        stepInit.init(stepContext);

        // The segment bounds are passed as cometStart and cometEnd, so the delete only touches
        // rows inside this segment's range.
        Comparable end = stepContext.getSegment().getSegmentEnd();
        Comparable start = stepContext.getSegment().getSegmentStart();

        Map<String, Object> map = new HashMap<>();
        getSegmentCondMap(stepContext, map);

        map.put("cometStart", start);
        map.put("cometEnd", end);

        // backupDate is copied from whatever getSegmentCondMap stored under the DataDict.runDate
        // key. If no value was stored there, backupDate is null.
        map.put("backupDate", map.get(DataDict.runDate.toString()));
        map.put("periodNo", map.get("periodNo"));

        // 备份日期为当天，删除对应的数据
        glAcctHistDao.deleteBeforeSegment(map);

    }

    @Override
    public void writeChunk(StepContext batchContext, List<GlAcct> glAcctList) {


        GlSystem glSystem = (GlSystem) batchContext.getParam(AcCommonEnum.SYSTEM.getCode());

        // The branch is the node id of the data location. It limits the previous-balance query to
        // this node's branch.
        String branch = batchContext.getDataLocation().getNodeId();

        Date runDate = glSystem.getRunDate();
        // lastPeriodNo is "M" followed by the month of the previous day. On the first day of a
        // month it names the previous month, so it can differ from periodNo.
        String periodNo = glSystem.getPeriodNo();
        // 上一日
        Date lastRunDate = DateUtils.getLastDay(runDate);
        // 上一日所在月份的期号
        String lastPeriodNo = "M" + DateUtils.getMonth(lastRunDate);

        // 查询上期余额
        GlAcctHist queryAcctHist = new GlAcctHist();
        queryAcctHist.setBranch(branch);
        queryAcctHist.setBackupDate(lastRunDate);
        queryAcctHist.setPeriodNo(lastPeriodNo);
        List<GlAcctHist> glAcctHists = glAcctHistDao.selectList(queryAcctHist);
        // Guava's uniqueIndex throws IllegalArgumentException if two history rows share an
        // internal key, and it rejects null keys.
        Map<Long, GlAcctHist> glAcctHistMap = Maps.uniqueIndex(glAcctHists, f -> f.getInternalKey());

        List<GlAcctHist> glAcctHistList = new ArrayList<>();

        for (GlAcct glAcct : glAcctList) {
            // 实时表日终数据 转 历史表日终数据
            GlAcctHist glAcctHist = (GlAcctHist) GlAcctToGlAcctHistConvert.INSTANCE.to(glAcct);

            // 计算上期余额
            BigDecimal lastActualBal = BigDecimal.ZERO;
            // 计算上期借方余额
            BigDecimal lastDrActualBal = BigDecimal.ZERO;
            // 计算上期贷方余额
            BigDecimal lastCrActualBal = BigDecimal.ZERO;

            // An account with no history row for the previous day keeps zero previous balances
            // instead of null.
            GlAcctHist acctHist = glAcctHistMap.get(glAcctHist.getInternalKey());
            if (BusiUtil.isNotNull(acctHist))
            {
                // 计算上期余额
                lastActualBal = acctHist.getActualBal();
                // 计算上期借方余额
                lastDrActualBal = acctHist.getDrActualBal();
                // 计算上期贷方余额
                lastCrActualBal = acctHist.getCrActualBal();
            }

            glAcctHist.setLastActualBal(lastActualBal);
            glAcctHist.setLastDrActualBal(lastDrActualBal);
            glAcctHist.setLastCrActualBal(lastCrActualBal);


            // 查询借贷方发生额
            Map<String, Object> queryParam = new HashMap<>();
            queryParam.put("branch", glAcct.getBranch());
            queryParam.put("glCode", glAcct.getGlCode());
            queryParam.put("ccy", glAcct.getCcy());
            queryParam.put("groupClient", glAcct.getGroupClient());
            queryParam.put("systemId", glAcct.getSystemId());
            queryParam.put("clientNo", glAcct.getClientNo());
            queryParam.put("profitCenter", glAcct.getProfitCenter());
            queryParam.put("seqNo", glAcct.getSeqNo());
            queryParam.put("company", glAcct.getCompany());
            // startDate and endDate are both runDate, so the turnover covers the run date only.
            queryParam.put("startDate", runDate);
            queryParam.put("endDate", runDate);

            GlPostGroupHist glPostGroupHist = (GlPostGroupHist) glPostGroupHistDao.selectOne("queryCrDrAmt", queryParam);
            // When no group row matches, both turnover amounts are set to zero rather than left
            // null.
            if (BusiUtil.isNotNull(glPostGroupHist)) {
                glAcctHist.setCrTranAmt(glPostGroupHist.getCrTranAmt());
                glAcctHist.setDrTranAmt(glPostGroupHist.getDrTranAmt());
            } else {
                glAcctHist.setCrTranAmt(BigDecimal.ZERO);
                glAcctHist.setDrTranAmt(BigDecimal.ZERO);
            }

            // The backup date and period are set after conversion, so they override any values
            // copied from the account.
            glAcctHist.setBackupDate(runDate);
            glAcctHist.setPeriodNo(periodNo);
            // Rows are collected for the whole chunk and inserted in a single batch after the
            // loop. The rows for this segment and backup date were deleted in beforeSegment.
            glAcctHistList.add(glAcctHist);
        }

        // 批插入
        glAcctHistDao.insertAddBatch(glAcctHistList);
    }
}

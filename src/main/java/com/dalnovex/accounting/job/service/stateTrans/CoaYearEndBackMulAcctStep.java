/*
 * Writes history rows for multi-group accounts. beforeSegment initialises the step, builds a
 * condition map with the segment bounds and backup date, and deletes the MulGlAcctHist rows that
 * match it. writeChunk converts each MulGlAcct in the chunk into a MulGlAcctHist and batch-inserts
 * the results. Each row carries the earlier balances found in the backup for the date derived from
 * the run date, the credit and debit amounts from MulGlPostGroupHist for the run date, and the
 * current run date and period number.
 */
package com.dalnovex.accounting.job.service.stateTrans;

import com.dalnovex.accounting.convert.MulGlAcctToMulGlAcctHistConvert;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dbmodel.MulGlAcct;
import com.dalnovex.accounting.dbmodel.MulGlAcctHist;
import com.dalnovex.accounting.dbmodel.MulGlPostGroupHist;
import com.dalnovex.accounting.dict.AcCommonEnum;
import com.dalnovex.accounting.dict.DataDict;
import com.dalnovex.accounting.engine.dao.impl.MulGlAcctHistDao;
import com.dalnovex.accounting.engine.dao.impl.MulGlPostGroupHistDao;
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

@Service("coaYearEndBackMulAcctStep")
public class CoaYearEndBackMulAcctStep extends BaseSegmentStep<MulGlAcct, MulGlAcct> {
    private static final Logger log = LoggerFactory.getLogger(CoaYearEndBackMulAcctStep.class);

    @Resource
    private MulGlAcctHistDao mulGlAcctHistDao;
    @Resource
    private StepInit stepInit;
    @Resource
    private MulGlPostGroupHistDao mulGlPostGroupHistDao;

    @Override
    public void beforeSegment(StepContext stepContext) {
        // stepInit.init runs before the condition map is built from the context.
        stepInit.init(stepContext);
        Comparable end = stepContext.getSegment().getSegmentEnd();
        Comparable start = stepContext.getSegment().getSegmentStart();

        Map<String, Object> map = new HashMap<>();
        getSegmentCondMap(stepContext, map);
        // cometStart and cometEnd carry the segment bounds into the delete. backupDate copies the
        // map's DataDict.runDate entry, or null if that entry is absent.
        map.put("cometStart", start);
        map.put("cometEnd", end);
        map.put("backupDate", map.get(DataDict.runDate.toString()));
        map.put("periodNo", map.get("periodNo"));
        mulGlAcctHistDao.deleteBeforeSegment(map);
    }

    public void writeChunk(StepContext batchContext, List<MulGlAcct> glAcctList) {
        GlSystem glSystem = (GlSystem) batchContext.getParam(AcCommonEnum.SYSTEM.getCode());
        String branch = batchContext.getDataLocation().getNodeId();
        // runDate is both the backup date written and the one-day range of the posting query. The
        // earlier backup is looked up at the date DateUtils.getLastDay derives from it.
        Date runDate = glSystem.getRunDate();
        String periodNo = glSystem.getPeriodNo();
        Date lastRunDate = DateUtils.getLastDay(runDate);
        // The earlier period key is "M" followed by whatever DateUtils.getMonth returns for that
        // derived date.
        String lastPeriodNo = "M" + DateUtils.getMonth(lastRunDate);
        MulGlAcctHist queryAcctHist = new MulGlAcctHist();
        queryAcctHist.setBranch(branch);
        queryAcctHist.setBackupDate(lastRunDate);
        queryAcctHist.setPeriodNo(lastPeriodNo);
        List<MulGlAcctHist> glAcctHists = mulGlAcctHistDao.selectList(queryAcctHist);
        // Maps.uniqueIndex throws IllegalArgumentException when two earlier rows share an internal
        // key, and NullPointerException on a null key. The earlier backup must therefore be unique
        // per internal key for this branch, date and period.
        Map<Long, MulGlAcctHist> glAcctHistMap = Maps.uniqueIndex(glAcctHists, hist -> hist.getInternalKey());
        List<MulGlAcctHist> glAcctHistList = new ArrayList<>();
        for (MulGlAcct po : glAcctList) {
            MulGlAcctHist glAcctHist = MulGlAcctToMulGlAcctHistConvert.INSTANCE.to(po);
            // Accounts with no earlier row start from zero balances. When an earlier row exists,
            // its three values are copied as they are.
            BigDecimal lastActualBal = BigDecimal.ZERO;
            BigDecimal lastDrActualBal = BigDecimal.ZERO;
            BigDecimal lastCrActualBal = BigDecimal.ZERO;
            MulGlAcctHist acctHist = glAcctHistMap.get(glAcctHist.getInternalKey());
            if (BusiUtil.isNotNull(acctHist)) {
                lastActualBal = acctHist.getActualBal();
                lastDrActualBal = acctHist.getDrActualBal();
                lastCrActualBal = acctHist.getCrActualBal();
            }
            glAcctHist.setLastActualBal(lastActualBal);
            glAcctHist.setLastDrActualBal(lastDrActualBal);
            glAcctHist.setLastCrActualBal(lastCrActualBal);
            // One query per account, keyed on branch, GL code, business unit, currency, group
            // client, profit center, seq no and company, over the range runDate to runDate.
            Map<String, Object> queryParam = new HashMap<>();
            queryParam.put("branch", po.getBranch());
            queryParam.put("glCode", po.getGlCode());
            queryParam.put("businessUnit", po.getBusinessUnit());
            queryParam.put("ccy", po.getCcy());
            queryParam.put("groupClient", po.getGroupClient());
            queryParam.put("profitCenter", po.getProfitCenter());
            queryParam.put("seqNo", po.getSeqNo());
            queryParam.put("company", po.getCompany());
            queryParam.put("startDate", runDate);
            queryParam.put("endDate", runDate);
            // When no posting row comes back, both amounts are set to zero instead of being left
            // as converted.
            MulGlPostGroupHist glPostGroupHist = (MulGlPostGroupHist) mulGlPostGroupHistDao.selectOne("queryMulCrDrAmt", queryParam);
            if (BusiUtil.isNotNull(glPostGroupHist)) {
                glAcctHist.setCrTranAmt(glPostGroupHist.getCrTranAmt());
                glAcctHist.setDrTranAmt(glPostGroupHist.getDrTranAmt());
            } else {
                glAcctHist.setCrTranAmt(BigDecimal.ZERO);
                glAcctHist.setDrTranAmt(BigDecimal.ZERO);
            }
            // Backup date and period number are set after conversion, so they reflect the current
            // run date and period regardless of what the converter filled in.
            glAcctHist.setBackupDate(runDate);
            glAcctHist.setPeriodNo(periodNo);
            glAcctHistList.add(glAcctHist);
        }
        // All rows for the chunk go into one batch insert after the loop. An empty chunk passes an
        // empty list.
        mulGlAcctHistDao.insertAddBatch(glAcctHistList);
    }
}

/*
 * Backs up the multi-currency account daily balances of one segment into a history table for the
 * run date. beforeSegment initialises the step through StepInit and deletes the existing history
 * rows for the run date within the segment bounds. writeChunk turns each MulGlAcctSum of a chunk
 * into a MulGlAcctSumHist, carries over the previous day's balances and adds the run date's credit
 * and debit amounts, then inserts the whole chunk in one batch. Both methods use
 * MulGlAcctSumHistDao on the same history table.
 */
package com.dalnovex.accounting.job.service.stateTrans;

import com.dalnovex.accounting.convert.MulGlAcctSumToMulGlAcctSumHistConvert;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dbmodel.MulGlAcctSum;
import com.dalnovex.accounting.dbmodel.MulGlAcctSumHist;
import com.dalnovex.accounting.dbmodel.MulPostGroupSumHist;
import com.dalnovex.accounting.dict.AcCommonEnum;
import com.dalnovex.accounting.dict.DataDict;
import com.dalnovex.accounting.engine.dao.impl.MulGlAcctSumHistDao;
import com.dalnovex.accounting.engine.dao.impl.MulPostGroupSumHistDao;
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
 * 综合账务系统说明：年末/切换取分币种机构账户日余额历史表
 *
 * Program Name: CoaYearEndBackMulAcctSumStep
 *
 * <br>
 * Description:年末科目余额
 *
 */
@Service("coaYearEndBackMulAcctSumStep")
public class CoaYearEndBackMulAcctSumStep extends BaseSegmentStep<MulGlAcctSum, MulGlAcctSum> {

    private static final Logger log = LoggerFactory.getLogger(CoaYearEndBackMulAcctSumStep.class);

    /**
     * History table for this step: cleared per segment in beforeSegment, read for the previous day
     * and written for the run date in writeChunk.
     */
    @Resource
    private MulGlAcctSumHistDao mulGlAcctSumHistDao;

    @Resource
    private StepInit stepInit;

    /**
     * Source of the per-account credit and debit amounts for the run date.
     */
    @Resource
    private MulPostGroupSumHistDao mulPostGroupSumHistDao;

    @Override
    public void beforeSegment(StepContext stepContext) {
        Comparable segmentEnd = (Comparable) stepContext.getSegment().getSegmentEnd();
        Comparable segmentStart = (Comparable) stepContext.getSegment().getSegmentStart();
        stepInit.init(stepContext);
        //生成新机构账户日余额历史前，删除运行日期的备份数据
        Map<String, Object> map = new HashMap<>();
        // Fills map with the segment's query conditions; the run date and period number read just
        // below come from this map, so this call must precede those gets.
        getSegmentCondMap(stepContext, map);
        map.put("cometStart", segmentStart);
        map.put("cometEnd", segmentEnd);
        // The delete targets rows whose backup date is the run date, the same date writeChunk
        // stamps on the rows it inserts.
        map.put("backupDate", map.get(DataDict.runDate.toString()));
        map.put("periodNo", map.get("periodNo"));
        mulGlAcctSumHistDao.deleteBeforeSegment(map);
    }


    @Override
    public void writeChunk(StepContext batchContext, List<MulGlAcctSum> mulGlRunAcctSumList) {
        GlSystem system = (GlSystem) batchContext.getParam(AcCommonEnum.SYSTEM.getCode());
        String branch = batchContext.getDataLocation().getNodeId();
        Date runDate = system.getRunDate();
        String periodNo = system.getPeriodNo();
        Date preRunDate = DateUtils.getLastDay(runDate);//上一日
        // The previous day's rows are searched under a period built from that day's month, so on
        // the first day of a month the search uses the prior month's period rather than the
        // current periodNo.
        String prePeriodNo = "M" + DateUtils.getMonth(preRunDate);
        MulGlAcctSumHist acctSumHistSearch = new MulGlAcctSumHist();
        acctSumHistSearch.setBranch(branch);
        acctSumHistSearch.setBackupDate(preRunDate);
        acctSumHistSearch.setPeriodNo(prePeriodNo);
        List<MulGlAcctSumHist> glMulAcctSumHistList = mulGlAcctSumHistDao.selectList(acctSumHistSearch);
        // Indexes the previous day's rows by internal key, giving one map lookup per account;
        // Guava's uniqueIndex throws IllegalArgumentException if two rows share a key, which fails
        // the whole chunk.
        Map<Long, MulGlAcctSumHist> acctSumHistMap = Maps.uniqueIndex(glMulAcctSumHistList, sumHist -> ((MulGlAcctSumHist) sumHist).getInternalKey());
        List<MulGlAcctSumHist> mulGlAcctSumHistList = new ArrayList<>();

        for (MulGlAcctSum mulGlAcctSum : mulGlRunAcctSumList) {
            //数据转换
            MulGlAcctSumHist mulGlAcctSumHist = MulGlAcctSumToMulGlAcctSumHistConvert.INSTANCE.to(mulGlAcctSum);
            //先给余额赋值初始值
            BigDecimal lastActualBal = BigDecimal.ZERO;
            BigDecimal lastDrActualBal = BigDecimal.ZERO;
            BigDecimal lastCrActualBal = BigDecimal.ZERO;
            //取上一日的余额
            MulGlAcctSumHist acctSumHist = acctSumHistMap.get(mulGlAcctSum.getInternalKey());
            // An account with no history row for the previous day keeps the zero balances set
            // above.
            if (BusiUtil.isNotNull(acctSumHist)) {
                lastActualBal = acctSumHist.getActualBal();
                lastDrActualBal = acctSumHist.getDrActualBal();
                lastCrActualBal = acctSumHist.getCrActualBal();
            }
            mulGlAcctSumHist.setLastActualBal(lastActualBal);
            mulGlAcctSumHist.setLastDrActualBal(lastDrActualBal);
            mulGlAcctSumHist.setLastCrActualBal(lastCrActualBal);
            // The credit and debit amounts are looked up by the account's full key (branch, GL
            // code, currency, group client, profit center, sequence number, company and business
            // unit), with the start and end dates both set to the run date.
            Map<String, Object> mulCrDrAmtQueryParam = new HashMap<>();
            mulCrDrAmtQueryParam.put("branch", mulGlAcctSum.getBranch());
            mulCrDrAmtQueryParam.put("glCode", mulGlAcctSum.getGlCode());
            mulCrDrAmtQueryParam.put("ccy", mulGlAcctSum.getCcy());
            mulCrDrAmtQueryParam.put("groupClient", mulGlAcctSum.getGroupClient());
            mulCrDrAmtQueryParam.put("profitCenter", mulGlAcctSum.getProfitCenter());
            mulCrDrAmtQueryParam.put("seqNo", mulGlAcctSum.getSeqNo());
            mulCrDrAmtQueryParam.put("company", mulGlAcctSum.getCompany());
            mulCrDrAmtQueryParam.put("startDate", runDate);
            mulCrDrAmtQueryParam.put("endDate", runDate);
            mulCrDrAmtQueryParam.put("businessUnit", mulGlAcctSum.getBusinessUnit());
            MulPostGroupSumHist mulPostGroupSumHist = mulPostGroupSumHistDao.selectOne("queryMulCrDrAmt", mulCrDrAmtQueryParam);
            // When no posting-group row matches, both amounts are set to zero instead of being
            // left unset.
            if (BusiUtil.isNotNull(mulPostGroupSumHist)) {
                mulGlAcctSumHist.setCrTranAmt(mulPostGroupSumHist.getCrTranAmt());
                mulGlAcctSumHist.setDrTranAmt(mulPostGroupSumHist.getDrTranAmt());
            } else {
                mulGlAcctSumHist.setCrTranAmt(BigDecimal.ZERO);
                mulGlAcctSumHist.setDrTranAmt(BigDecimal.ZERO);
            }
            // Stamps the run date and the current period, which makes this row the one the next
            // day's run finds as its previous day.
            mulGlAcctSumHist.setBackupDate(runDate);
            mulGlAcctSumHist.setPeriodNo(periodNo);
            mulGlAcctSumHistList.add(mulGlAcctSumHist);
        }
        //插入新机构账户日余额数据
        mulGlAcctSumHistDao.insertAddBatch(mulGlAcctSumHistList);
    }
}

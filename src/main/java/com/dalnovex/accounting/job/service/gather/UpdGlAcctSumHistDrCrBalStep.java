/*
 * Recomputes debit and credit actual balances on GL_ACCT_SUM_HIST rows for the days after a
 * posting. getSegmentCondMap adds a run date to the segment query condition, and beforeSegment
 * stores a control-subject map in the step context. writeChunk takes each post-group summary
 * record and walks the days from its transaction date toward the system run date. For each day
 * that has backup rows, it sums debit and credit balances from two sources over the codes mapped
 * to each row's GL code, writes the totals back into the row and collects it. All collected rows
 * of a chunk go to the database in one batch update at the end of writeChunk.
 */
package com.dalnovex.accounting.job.service.gather;

import com.dalnovex.accounting.common.FmRptCommon;
import com.dalnovex.accounting.dbmodel.GlAcctHist;
import com.dalnovex.accounting.dbmodel.GlAcctSumHist;
import com.dalnovex.accounting.dbmodel.GlPostGroupSumHist;
import com.dalnovex.accounting.dbmodel.GlSubject;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dict.DataDict;
import com.dalnovex.accounting.engine.dao.impl.GlAcctHistDao;
import com.dalnovex.accounting.engine.dao.impl.GlAcctSumHistDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.StepContext;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service("updGlAcctSumHistDrCrBalStep")
public class UpdGlAcctSumHistDrCrBalStep extends BaseSegmentStep<GlPostGroupSumHist, GlPostGroupSumHist> {

    @Resource
    private GlStor glStor;
    @Resource
    private FmRptCommon fmRptCommon;
    @Resource
    private GlAcctHistDao glAcctHistDao;
    @Resource
    private GlAcctSumHistDao glAcctSumHistDao;

    @Override
    public void getSegmentCondMap(PartitionContext partitionContext, Map<String, Object> map) {
        // The parent fills the base conditions first. The run date added under the
        // DataDict.runDate key is derived from the system's next run date through
        // DateUtils.getLastDay, not from the getRunDate value that writeChunk uses.
        super.getSegmentCondMap(partitionContext, map);
        final GlSystem glSystem = glStor.getGlSystem();
        Date nextRunDate = glSystem.getNextRunDate();
        Date runDate = DateUtils.getLastDay(nextRunDate);
        map.put(DataDict.runDate.toString(), runDate);
    }

    @Override
    public void beforeSegment(StepContext stepContext) {
        Map<String, GlSubject> acSubjectMap = glStor.getAcSubjectMap();
        // The map goes from a GL code to the list of codes whose balances are summed for it.
        // updGlAcctSumHistDrCrBal looks row codes up in it and skips any code without an entry.
        Map<String, List<String>> controlSubjectMap = fmRptCommon.getControlSubjectMap(acSubjectMap);
        stepContext.setParam("controlSubjectMap", controlSubjectMap);
    }


    public void writeChunk(StepContext stepContext, List<GlPostGroupSumHist> glPostGroupSumHistList) {
        // A null or empty chunk returns before any query or update.
        if (BusiUtil.isNull(glPostGroupSumHistList)) return;
        // Reads back the map that beforeSegment stored, so the two key strings must stay
        // identical.
        Map<String, List<String>> controlSubjectMap = (Map<String, List<String>>) stepContext.getParam("controlSubjectMap");
        GlSystem glSystem = glStor.getGlSystem();
        final Date runDate = glSystem.getRunDate();

        List<GlAcctSumHist> updGlAcctSumHistList = new ArrayList<>();

        for (GlPostGroupSumHist glPostGroupSumHist : glPostGroupSumHistList) {
            //运行日期与记账日期之间的天数差
            final long diffDays = DateUtils.diffDays(runDate, glPostGroupSumHist.getTranDate());
            // diffDays bounds the day loop: for diffDays 3 the days tranDate, tranDate+1 and
            // tranDate+2 are visited, and zero or a negative value visits none.
            updGlAcctSumHistDrCrBal(glPostGroupSumHist, diffDays, controlSubjectMap, updGlAcctSumHistList);
        }
        // One batch update per chunk with the named statement covers every row changed for all
        // records of the chunk, even when the list is empty.
        glAcctSumHistDao.updateAddBatch("updateOldAcctSumHist", updGlAcctSumHistList);

    }


    /**
     * Appends changed rows to updGlAcctSumHistList instead of writing them, so the caller decides
     * when the batch runs. Rows are modified in place before being added.
     */
    public void updGlAcctSumHistDrCrBal(GlPostGroupSumHist glPostGroupSumHist, Long diffDays,
                                        Map<String, List<String>> controlSubjectMap,
                                        List<GlAcctSumHist> updGlAcctSumHistList) {
        //记账日期（从哪一天开始加）
        Date tranDate = glPostGroupSumHist.getTranDate();
        Map<String, Object> queryDate = new HashMap<>();
        queryDate.put("backupDate", tranDate);
        // Backup dates from the getBackupDate query decide which loop days are processed. A day
        // missing from this list is skipped even when sumHistMap holds rows for it.
        final List<GlAcctSumHist> accSumHists = glAcctSumHistDao.selectList("getBackupDate", queryDate);
        List<Date> dateList = accSumHists.stream().map(GlAcctSumHist::getBackupDate).collect(Collectors.toList());

        // Rows matching every dimension of the post-group record and its transaction date. An
        // empty result adds nothing.
        List<GlAcctSumHist> glAcctSumHistList = glAcctSumHistDao.selectOldAcctSumHist(
                glPostGroupSumHist.getBranch(),
                glPostGroupSumHist.getCcy(),
                glPostGroupSumHist.getClientNo(),
                glPostGroupSumHist.getGlCode(),
                glPostGroupSumHist.getProfitCenter(),
                glPostGroupSumHist.getSeqNo(),
                glPostGroupSumHist.getCompany(),
                glPostGroupSumHist.getGroupClient(),
                glPostGroupSumHist.getSystemId(),
                glPostGroupSumHist.getTranDate());
        if (BusiUtil.isNotNull(glAcctSumHistList)) {
            //若有查询结果，按备份日期逐日查询控制科目下所有科目的余额，并累加更新到GL_ACCT_SUM_HIST
            Map<Date, List<GlAcctSumHist>> sumHistMap = glAcctSumHistList.stream().collect(Collectors.groupingBy(GlAcctSumHist::getBackupDate));
            for (int i = 0; i < diffDays; i++) {
                Date theDate = DateUtils.addDays(tranDate, i);
                // Date.equals compares the exact millisecond value, so the date built by addDays
                // must equal the stored backup date exactly to match.
                if (dateList.contains(theDate)) {
                    List<GlAcctSumHist> glAcctSumHists = sumHistMap.get(theDate);
                    if (BusiUtil.isNotNull(glAcctSumHists)) {
                        for (GlAcctSumHist glAcctSumHist : glAcctSumHists) {
                            if (BusiUtil.isNotNull(glAcctSumHist)) {
                                List<String> glCodeList = controlSubjectMap.get(glAcctSumHist.getGlCode());
                                if (BusiUtil.isNotNull(glCodeList)) {

                                    // Totals for the code list come from two DAOs, account history
                                    // and summary history, for the same dimensions and backup
                                    // date. The row's new balance is the sum of both.
                                    GlAcctHist acctHist = glAcctHistDao.sumDrCrByGlCodes(
                                            glAcctSumHist.getBranch(),
                                            glAcctSumHist.getCcy(),
                                            glAcctSumHist.getClientNo(),
                                            glAcctSumHist.getProfitCenter(),
                                            glAcctSumHist.getSeqNo(),
                                            glAcctSumHist.getGroupClient(),
                                            glAcctSumHist.getSystemId(),
                                            glAcctSumHist.getCompany(),
                                            glAcctSumHist.getBackupDate(),
                                            glCodeList);
                                    GlAcctSumHist acctSumHist = glAcctSumHistDao.sumDrCrByGlCodes(
                                            glAcctSumHist.getBranch(),
                                            glAcctSumHist.getCcy(),
                                            glAcctSumHist.getClientNo(),
                                            glAcctSumHist.getProfitCenter(),
                                            glAcctSumHist.getSeqNo(),
                                            glAcctSumHist.getGroupClient(),
                                            glAcctSumHist.getSystemId(),
                                            glAcctSumHist.getCompany(),
                                            glAcctSumHist.getBackupDate(),
                                            glCodeList);

                                    // Null totals count as zero. For example, history debit 100
                                    // and summary debit 50 give a debit actual balance of 150,
                                    // while 100 and null give 100.
                                    BigDecimal crBal = BusiUtil.nvl(acctHist.getCrActualBal(), BigDecimal.ZERO);
                                    BigDecimal drBal = BusiUtil.nvl(acctHist.getDrActualBal(), BigDecimal.ZERO);
                                    BigDecimal crBalSum = BusiUtil.nvl(acctSumHist.getCrActualBal(), BigDecimal.ZERO);
                                    BigDecimal drBalSum = BusiUtil.nvl(acctSumHist.getDrActualBal(), BigDecimal.ZERO);

                                    glAcctSumHist.setDrActualBal(drBal.add(drBalSum));
                                    glAcctSumHist.setCrActualBal(crBal.add(crBalSum));
                                    //如果不是记账当天，要连 LAST_CR_ACTUAL_BAL 与 LAST_DR_ACTUAL_BAL 一同更新
                                    if (i != 0) {
                                        glAcctSumHist.setLastDrActualBal(drBal.add(drBalSum));
                                        glAcctSumHist.setLastCrActualBal(crBal.add(crBalSum));
                                    }
                                    // Timestamp string in a microsecond pattern, stamped on each
                                    // row as it is recomputed.
                                    glAcctSumHist.setTranTimestamp(DateUtils
                                            .getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
                                    updGlAcctSumHistList.add(glAcctSumHist);
                                }
                            }
                        }
                    }
                }
            }
        }

    }
}

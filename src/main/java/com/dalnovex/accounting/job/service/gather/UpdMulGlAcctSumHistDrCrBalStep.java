/*
 * Refreshes the debit and credit actual balances of variable-length GL account summary history
 * rows for controlling GL codes, for each backup day from a grouped posting record's transaction
 * date up to the run date. beforeSegment builds the controlling-to-controlled GL code map, and
 * writeChunk needs that map. For each posting record in a chunk, updGlAcctSumHistDrCrBal finds the
 * matching summary rows for each backup day. It recomputes their balances from the controlled
 * codes and collects them. writeChunk then saves all collected rows in one batch update.
 */
package com.dalnovex.accounting.job.service.gather;

import com.dalnovex.accounting.common.FmRptCommon;
import com.dalnovex.accounting.dbmodel.GlSubject;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dbmodel.MulGlAcctHist;
import com.dalnovex.accounting.dbmodel.MulGlAcctSumHist;
import com.dalnovex.accounting.dbmodel.MulPostGroupSumHist;
import com.dalnovex.accounting.dict.DataDict;
import com.dalnovex.accounting.engine.dao.impl.MulGlAcctHistDao;
import com.dalnovex.accounting.engine.dao.impl.MulGlAcctSumHistDao;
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

/**
 * 更新变长分户账摘要表信息
 *
 */
@Service("updMulGlAcctSumHistDrCrBalStep")
public class UpdMulGlAcctSumHistDrCrBalStep extends BaseSegmentStep<MulPostGroupSumHist, MulPostGroupSumHist> {

    @Resource
    private GlStor glStor;
    @Resource
    private FmRptCommon fmRptCommon;
    @Resource
    private MulGlAcctHistDao mulGlAcctHistDao;
    @Resource
    private MulGlAcctSumHistDao mulGlAcctSumHistDao;

    @Override
    public void getSegmentCondMap(PartitionContext partitionContext, Map<String, Object> map) {
        // The run date put into the condition map comes from DateUtils.getLastDay applied to the
        // system's next run date, and segment queries can filter on that key.
        super.getSegmentCondMap(partitionContext, map);
        GlSystem glSystem = glStor.getGlSystem();
        Date nextRunDate = glSystem.getNextRunDate();
        Date runDate = DateUtils.getLastDay(nextRunDate);
        map.put(DataDict.runDate.toString(), runDate);
    }


    @Override
    public void beforeSegment(StepContext stepContext) {
        Map<String, GlSubject> acSubjectMap = glStor.getAcSubjectMap();
        // The map from each controlling GL code to its controlled GL codes is built once and
        // stored in the step context under "controlSubjectMap"; writeChunk reads it back from
        // there, so this must run before any chunk is written.
        Map<String, List<String>> controlSubjectMap = fmRptCommon.getControlSubjectMap(acSubjectMap);
        stepContext.setParam("controlSubjectMap", controlSubjectMap);
    }

    public void writeChunk(StepContext stepContext, List<MulPostGroupSumHist> mulPostGroupSumHistList) {
        // A null or empty chunk returns early, so no batch update is issued.
        if (BusiUtil.isNull(mulPostGroupSumHistList)) {
            return;
        }

        //获取受控科目映射
        Map<String, List<String>> controlSubjectMap = (Map<String, List<String>>) stepContext.getParam("controlSubjectMap");

        GlSystem glSystem = glStor.getGlSystem();
        Date runDate = glSystem.getRunDate();
        // Rows adjusted for every record in the chunk accumulate in this one list, which is
        // written after the loop by a single batch update using the updateOldAcctSumHist
        // statement.
        List<MulGlAcctSumHist> updGlAcctSumHistList = new ArrayList<>();
        for (MulPostGroupSumHist mulPostGroupSumHist : mulPostGroupSumHistList) {
            // diffDays is the number of days visited from the transaction date; for example, 3
            // visits the transaction date and the two days after it, while zero or a negative
            // value visits none.
            long diffDays = DateUtils.diffDays(runDate, mulPostGroupSumHist.getTranDate());

            updGlAcctSumHistDrCrBal(mulPostGroupSumHist, diffDays, controlSubjectMap, updGlAcctSumHistList);
        }

        //开始保存数据
        mulGlAcctSumHistDao.updateAddBatch("updateOldAcctSumHist", updGlAcctSumHistList);
    }

    /**
     * 更新变长分户账摘要表
     *  @param mulPostGroupSumHist         变长摘要表
     * @param diffDays               隔夜天数
     * @param controlSubjectMap     科目映射
     * @param updGlAcctSumHistList  补的变长摘要表
     */
    public void updGlAcctSumHistDrCrBal(MulPostGroupSumHist mulPostGroupSumHist, Long diffDays,
                                        Map<String, List<String>> controlSubjectMap, List<MulGlAcctSumHist> updGlAcctSumHistList) {
        Date tranDate = mulPostGroupSumHist.getTranDate();
        Map<String, Object> queryDate = new HashMap<>();
        // Backup dates are queried with the transaction date as the parameter, and the day loop
        // below touches only days found in this list.
        queryDate.put("backupDate", tranDate);
        //查询变长摘要表所有的备份日期
        List<MulGlAcctSumHist> accSumHists = mulGlAcctSumHistDao.selectList("getBackupDate", queryDate);
        //转换为日期集合
        List<Date> dateList = accSumHists.stream().map(MulGlAcctSumHist::getBackupDate).collect(Collectors.toList());

        // These are the summary rows matching the record's branch, GL code, profit center,
        // sequence, company, group client, transaction date and business unit; when none exist,
        // the record adds nothing.
        List<MulGlAcctSumHist> glAcctSumHistList = mulGlAcctSumHistDao.selectOldAcctSumHist(mulPostGroupSumHist.getBranch(),
                mulPostGroupSumHist.getGlCode(), mulPostGroupSumHist.getProfitCenter(), mulPostGroupSumHist.getSeqNo(),
                mulPostGroupSumHist.getCompany(), mulPostGroupSumHist.getGroupClient(), mulPostGroupSumHist.getTranDate(),
                mulPostGroupSumHist.getBusinessUnit());
        if (BusiUtil.isNotNull(glAcctSumHistList)) {
            //根据备份日期进行分组
            Map<Date, List<MulGlAcctSumHist>> sumHistMap = glAcctSumHistList.stream().collect(
                    Collectors.groupingBy(MulGlAcctSumHist::getBackupDate));
            // Day i is the transaction date plus i days, and it must appear both among the queried
            // backup dates and as a key of the grouped rows before its rows are used.
            for (int i = 0; i < diffDays; i++) {
                Date theDate = DateUtils.addDays(tranDate, i);
                if (dateList.contains(theDate)) {
                    List<MulGlAcctSumHist> glAcctSumHists = sumHistMap.get(theDate);
                    if (BusiUtil.isNotNull(glAcctSumHists)) {
                        for (MulGlAcctSumHist glAcctSumHist : glAcctSumHists) {
                            if (BusiUtil.isNotNull(glAcctSumHist)) {
                                // Only rows whose GL code has an entry in the control map are
                                // recalculated; other rows are neither changed nor saved.
                                List<String> glCodeList = controlSubjectMap.get(glAcctSumHist.getGlCode());
                                if (BusiUtil.isNotNull(glCodeList)) {
                                    MulGlAcctHist acctHist = mulGlAcctHistDao.sumDrCrByGlCodes(glAcctSumHist.getBranch(),
                                            glAcctSumHist.getProfitCenter(), glAcctSumHist.getSeqNo(), glAcctSumHist.getGroupClient(),
                                            glAcctSumHist.getCompany(), glAcctSumHist.getBackupDate(), glCodeList);
                                    MulGlAcctSumHist acctSumHist = mulGlAcctSumHistDao.sumDrCrByGlCodes(glAcctSumHist.getBranch(),
                                            glAcctSumHist.getProfitCenter(), glAcctSumHist.getSeqNo(), glAcctSumHist.getGroupClient(),
                                            glAcctSumHist.getCompany(), glAcctSumHist.getBackupDate(), glCodeList);
                                    // Totals come from both the account history and the summary
                                    // history over the controlled codes, with null read as zero;
                                    // for example, a history debit of 100 plus a summary debit of
                                    // 50 gives a debit actual balance of 150.
                                    BigDecimal crBal = BusiUtil.nvl(acctHist.getCrActualBal(), BigDecimal.ZERO);
                                    BigDecimal drBal = BusiUtil.nvl(acctHist.getDrActualBal(), BigDecimal.ZERO);

                                    BigDecimal crBalSum = BusiUtil.nvl(acctSumHist.getCrActualBal(), BigDecimal.ZERO);
                                    BigDecimal drBalSum = BusiUtil.nvl(acctSumHist.getDrActualBal(), BigDecimal.ZERO);
                                    glAcctSumHist.setDrActualBal(drBal.add(drBalSum));
                                    glAcctSumHist.setCrActualBal(crBal.add(crBalSum));

                                    // On the first day (i equal to 0), the previous-day balances
                                    // keep their fetched values; on later days, they are set to
                                    // the same recalculated totals.
                                    if (i != 0) {
                                        glAcctSumHist.setLastDrActualBal(drBal.add(drBalSum));
                                        glAcctSumHist.setLastCrActualBal(crBal.add(crBalSum));
                                    }
                                    // The timestamp is stamped with microsecond precision, and the
                                    // changed row is queued for the batch update in writeChunk.
                                    glAcctSumHist.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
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

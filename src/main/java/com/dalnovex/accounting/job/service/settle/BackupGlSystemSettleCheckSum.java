/*
 * Moves a chunk's settlement check summary rows into the summary history table and then removes
 * them from the working table, branch by branch. The system dates are loaded once, and every
 * branch then goes through select, convert, stamp, batch insert and delete with the same
 * parameters.
 */
package com.dalnovex.accounting.job.service.settle;

import com.dalnovex.accounting.convert.GlSystemSettleCheckSumToGlSystemSettleSumHistConvert;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dbmodel.GlSystemSettleCheckSum;
import com.dalnovex.accounting.dbmodel.GlSystemSettleSumHist;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemSettleCheckSumDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemSettleSumHistDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.comet.batch.model.StepContext;
import com.dalnovex.comet.commons.utils.BusiUtil;
import com.dalnovex.comet.commons.utils.DateUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("backupGlSystemSettleCheckSum")
public class BackupGlSystemSettleCheckSum extends BaseSegmentStep<GlSystemSettleCheckSum, GlSystemSettleCheckSum> {
    private static Logger logger = LoggerFactory.getLogger(BackupGlSystemSettleCheckSum.class);
    @Resource
    private GlSystemSettleCheckSumDao glSystemSettleCheckSumDao;
    @Resource
    private GlSystemSettleSumHistDao glSystemSettleSumHistDao;
    @Resource
    private GlSystemDao glSystemDao;

    @Override
    public void writeChunk(StepContext stepContext, List<GlSystemSettleCheckSum> glSystemSettleCheckSums) {
        // An empty or null chunk only logs an error; nothing is read from or written to either
        // table.
        if(BusiUtil.isNull(glSystemSettleCheckSums)){
            logger.error("backupGlSystemSettleCheckSum begin but glSystemSettleCheckSums size is [0]");
            return;
        }
        // Every record contributes its branch, with repeats kept, so the same branch can be
        // processed more than once in a chunk.
        List<String> branchList = glSystemSettleCheckSums.stream().map(GlSystemSettleCheckSum::getBranch).collect(Collectors.toList());
        // The last run date selects the rows to move, and the backup date is the day before the
        // next run date; for example, a next run date of the 11th stamps archived rows with the
        // 10th.
        GlSystem glSystem = glSystemDao.selectGlSystem(new GlSystem());
        //以下一日作为归档的日期
        Date nextRunDate = glSystem.getNextRunDate();
        //取得该日的前一天
        Date runDate = DateUtil.getLastDay(nextRunDate);

        // 按分行将上一日的轧差、对账记录归档至GL_SYSTEM_SETTLE_SUM_HIST（系统间轧差汇总历史表）中
        Date lastRunDate = glSystem.getLastRunDate();
        for (String branch : branchList) {
            // A fresh map per branch carries both branch and last run date into the select and
            // then into the delete.
            Map<String, Object> params = new HashMap<>();
            params.put("branch", branch);
            params.put("lastRunDate", lastRunDate);
            List<GlSystemSettleCheckSum> glSystemSettleCheckSumList = glSystemSettleCheckSumDao.selectList("selectByBackup", params);
            // The delete is issued whether or not any rows were selected, and it always comes
            // after the history insert for the branch.
            if(BusiUtil.isNotNull(glSystemSettleCheckSumList)){
                List<GlSystemSettleSumHist> glSystemSettleSumHists = GlSystemSettleCheckSumToGlSystemSettleSumHistConvert.INSTANCE.to(glSystemSettleCheckSumList);
                for(GlSystemSettleSumHist glSystemSettleSumHist: glSystemSettleSumHists){
                    // A sequence value is drawn only for history rows whose index id is still
                    // empty after conversion.
                    if(BusiUtil.isNull(glSystemSettleSumHist.getGlIndexId())){
                        glSystemSettleSumHist.setGlIndexId(GlSequences.getGlSystemSettleSumHistSeq());
                    }
                    //设置归档日期
                    glSystemSettleSumHist.setBackupDate(runDate);
                }
                //新增归档表记录
                glSystemSettleSumHistDao.insertAddBatch(glSystemSettleSumHists);
            }
            //清空原汇总表记录
            glSystemSettleCheckSumDao.delete("deleteByBranchAndCheckDate", params);
        }
    }
}

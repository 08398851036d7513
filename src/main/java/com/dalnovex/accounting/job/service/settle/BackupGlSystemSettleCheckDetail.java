/*
 * Archives a chunk's settlement check detail rows into the detail history table and then clears
 * them from the working table, one branch at a time. The system record is read once per chunk, and
 * for each branch the matching rows are selected, converted, stamped and batch-inserted before the
 * delete.
 */
package com.dalnovex.accounting.job.service.settle;

import com.dalnovex.accounting.convert.GlSystemSettleCheckDetailToGlSystemSettleDetailHistConvert;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dbmodel.GlSystemSettleCheckDetail;
import com.dalnovex.accounting.dbmodel.GlSystemSettleDetailHist;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemSettleCheckDetailDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemSettleDetailHistDao;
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

@Service("backupGlSystemSettleCheckDetail")
public class BackupGlSystemSettleCheckDetail extends BaseSegmentStep<GlSystemSettleCheckDetail, GlSystemSettleCheckDetail> {
    private static Logger logger = LoggerFactory.getLogger(BackupGlSystemSettleCheckDetail.class);
    @Resource
    private GlSystemSettleCheckDetailDao glSystemSettleCheckDetailDao;
    @Resource
    private GlSystemSettleDetailHistDao glSystemSettleDetailHistDao;
    @Resource
    private GlSystemDao glSystemDao;

    @Override
    public void writeChunk(StepContext stepContext, List<GlSystemSettleCheckDetail> glSystemSettleCheckDetails) {
        // A null or empty chunk is logged as an error, and the step returns without selecting,
        // archiving or deleting anything.
        if(BusiUtil.isNull(glSystemSettleCheckDetails)){
            logger.error("backupGlSystemSettleCheckDetail begin but glSystemSettleCheckDetails size is [0]");
            return;
        }
        // Branches are not de-duplicated, so a branch carried by several records runs through the
        // select, insert and delete once for each record.
        List<String> branchList = glSystemSettleCheckDetails.stream().map(GlSystemSettleCheckDetail::getBranch).collect(Collectors.toList());
        // The system record is fetched with an empty criteria object. Rows are picked by its last
        // run date, while archived rows are stamped with the day before its next run date; for
        // example, a next run date of the 11th gives a backup date of the 10th.
        GlSystem glSystem = glSystemDao.selectGlSystem(new GlSystem());
        //以下一日作为归档的日期
        Date nextRunDate = glSystem.getNextRunDate();
        //取得该日的前一天
        Date runDate = DateUtil.getLastDay(nextRunDate);
        //按分行将上一日的轧差、对账记录归档至GL_SYSTEM_SETTLE_DETAIL_HIST（系统间轧差明细表历史）中
        Date lastRunDate = glSystem.getLastRunDate();
        for (String branch : branchList) {
            // One parameter map serves both the select and the later delete, so both act on this
            // branch and the last run date.
            Map<String, Object> params = new HashMap<>();
            params.put("branch", branch);
            params.put("lastRunDate", lastRunDate);
            List<GlSystemSettleCheckDetail> glSystemSettleCheckDetailList = glSystemSettleCheckDetailDao.selectList("selectByBackup", params);
            // When nothing is selected, no history is written, but the delete below still runs for
            // the branch. When rows exist, the batch insert is issued before the delete.
            if(BusiUtil.isNotNull(glSystemSettleCheckDetailList)){
                List<GlSystemSettleDetailHist> glSystemSettleDetailHists = GlSystemSettleCheckDetailToGlSystemSettleDetailHistConvert.INSTANCE.to(glSystemSettleCheckDetailList);
                for(GlSystemSettleDetailHist glSystemSettleDetailHist: glSystemSettleDetailHists){
                    // Only history rows that come from the converter without an index id draw a
                    // new one from the detail history sequence; ids already present are kept.
                    if(BusiUtil.isNull(glSystemSettleDetailHist.getGlIndexId())){
                        glSystemSettleDetailHist.setGlIndexId(GlSequences.getGlSystemSettleDetailHistSeq());
                    }
                    //设置归档日期
                    glSystemSettleDetailHist.setBackupDate(runDate);
                }
                //新增归档表记录
                glSystemSettleDetailHistDao.insertAddBatch(glSystemSettleDetailHists);
            }
            //清空原明细表记录
            glSystemSettleCheckDetailDao.delete("deleteByBranchAndCheckDate", params);
        }
    }
}

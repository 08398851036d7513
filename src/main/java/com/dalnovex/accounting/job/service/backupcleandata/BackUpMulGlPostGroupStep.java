/*
 * Backs up and then deletes the many-to-many post group rows one branch at a time. The batch
 * framework hands writeChunk a chunk of records, but only the branch of each record is used. For
 * that branch, backUpAndClearGlPostGroup queries the rows to clean as of the next run date. It
 * turns them into history rows, each stamped with a backup date, a timestamp, status P and a fresh
 * sequence id. It inserts those in one batch and only then deletes the source rows in one batch.
 */
package com.dalnovex.accounting.job.service.backupcleandata;

import com.dalnovex.accounting.convert.MulGlPostGroupToMulGlPostGroupHistConvert;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dbmodel.MulGlPostGroup;
import com.dalnovex.accounting.dbmodel.MulGlPostGroupHist;
import com.dalnovex.accounting.dict.AcCommonEnum;
import com.dalnovex.accounting.engine.dao.impl.MulGlPostGroupDao;
import com.dalnovex.accounting.engine.dao.impl.MulGlPostGroupSumDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.comet.batch.model.StepContext;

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
 * 多对多汇总数据的备份
 *
 */
@Service("backUpMulGlPostGroupStep")
public class BackUpMulGlPostGroupStep extends BaseSegmentStep<MulGlPostGroup, MulGlPostGroup> {

    private static final Logger log = LoggerFactory.getLogger(BackUpMulGlPostGroupStep.class);

    @Resource
    private GlStor glStor;

    /**
     * Performs the branch query, the history batch insert and the source batch delete.
     */
    @Resource
    private MulGlPostGroupDao mulGlPostGroupDao;

    @Resource
    private MulGlPostGroupSumDao mulGlPostGroupSumDao;


    /**
     * 将对应机构的记录备份并删除
     */
    @Override
    public void writeChunk(StepContext stepContext, List<MulGlPostGroup> item) {
        // The system record comes from the step context under the SYSTEM code key, and its next
        // run date drives the selection in backUpAndClearGlPostGroup.
        GlSystem glSystem = (GlSystem) stepContext.getParam(AcCommonEnum.SYSTEM.getCode());
        Date runDate = glSystem.getRunDate();
        Date nextRunDate = glSystem.getNextRunDate();
        // Work is done per branch, not per record: each record in the chunk only supplies a branch
        // for a fresh query.
        for (MulGlPostGroup mulGlPostGroup : item) {
            String branch = mulGlPostGroup.getBranch();
            backUpAndClearGlPostGroup(nextRunDate, branch);
        }

    }

    /**
     * Returns without writing anything when the branch query finds no rows. Otherwise the insert
     * and the delete both cover exactly the list read here.
     */
    public void backUpAndClearGlPostGroup(Date nextRunDate, String branch) {
        Map<String, Object> param = new HashMap<>(1);
        param.put("nextRunDate", nextRunDate);
        param.put("branch", branch);
        List<MulGlPostGroup> mulGlPostGroupList = mulGlPostGroupDao.selectList("getMulGlPostGroupByBranchForClean", param);
        if (BusiUtil.isNull(mulGlPostGroupList)) {
            return;
        }
        // All history rows written in this call share one backup date, computed once from the next
        // run date by DateUtils.getLastDay.
        Date nextRunDate1 = DateUtils.getLastDay(nextRunDate);
        List<MulGlPostGroupHist> mulPostGroupHistPoList = new ArrayList<>();
        for (MulGlPostGroup po : mulGlPostGroupList) {
            MulGlPostGroupHist glPostGroupHistPo = MulGlPostGroupToMulGlPostGroupHistConvert.INSTANCE.to(po);
            glPostGroupHistPo.setBackupDate(nextRunDate1);
            // The timestamp is taken per row in microsecond format, so rows from one call may
            // differ slightly.
            glPostGroupHistPo.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
            glPostGroupHistPo.setStatus("P");
            mulPostGroupHistPoList.add(glPostGroupHistPo);
        }

        // Ids are fetched in one call sized to the list and assigned by position. With three rows,
        // ids 0, 1 and 2 of the returned list go to history rows 0, 1 and 2.
        List<Long> glIndexIdList = GlSequences.getGlPostGroupSeq(mulPostGroupHistPoList.size());
        for (int i = 0; i < mulPostGroupHistPoList.size(); i++) {
            mulPostGroupHistPoList.get(i).setGlIndexId(glIndexIdList.get(i));
        }

        // History rows are inserted before the source rows are deleted, so a failure between the
        // two leaves data in both tables rather than in neither.
        mulGlPostGroupDao.insertAddBatch(mulPostGroupHistPoList);
        mulGlPostGroupDao.deleteAddBatch("cleanMulGlPostGroup", mulGlPostGroupList);
    }


}

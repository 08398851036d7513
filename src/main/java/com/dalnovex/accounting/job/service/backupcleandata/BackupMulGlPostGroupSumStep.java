/*
 * Backs up the many-to-many post group sum records into their history table and then deletes them,
 * as a segmented batch step. The framework first asks needShareNodeList, which checks for sum data
 * in any branch. getSegmentList then returns segments only for branches that hold data, and
 * getSubSegmentList keeps the step's segment as its only sub-segment. For each chunk, writeChunk
 * builds history records with a timestamp and a backup date derived from the next run date. It
 * inserts them in one batch and deletes the matching source rows by branch and list.
 */
package com.dalnovex.accounting.job.service.backupcleandata;

import com.dalnovex.accounting.convert.MulGlPostGroupSumToMulPostGroupSumHistConvert;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dbmodel.MulGlPostGroupSum;
import com.dalnovex.accounting.dbmodel.MulPostGroupSumHist;
import com.dalnovex.accounting.dict.AcCommonEnum;
import com.dalnovex.accounting.engine.dao.impl.MulGlPostGroupSumDao;
import com.dalnovex.accounting.engine.dao.impl.MulPostGroupSumHistDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.accounting.util.JSONS;
import com.dalnovex.comet.batch.model.DataLocation;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.Segment;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 备份多对多已成功汇总表数据
 */
@Service("backupMulGlPostGroupSumStep")
public class BackupMulGlPostGroupSumStep  extends BaseSegmentStep<MulGlPostGroupSum,MulGlPostGroupSum> {
    private static Logger logger = LoggerFactory.getLogger(BackupMulGlPostGroupSumStep.class);

    @Resource
    private MulGlPostGroupSumDao mulGlPostGroupSumDao;
    @Resource
    private MulPostGroupSumHistDao mulPostGroupSumHistDao;

    @Override
    public boolean needShareNodeList(PartitionContext partitionContext,String centerId) {
        // Answers from a check over the many-to-many sum data of all branches, not just one
        // center.
        return mulGlPostGroupSumDao.checkMulSumExistsForSumAll();
    }
    @Override
    public List<Segment> getSegmentList(PartitionContext partitionContext,DataLocation dataLocation) {
        // The node id of the data location stands for the branch here.
        String branch = dataLocation.getNodeId();
        // Branches with no sum data get no segments and therefore no chunks. Branches with data
        // are split by the base class.
        if (mulGlPostGroupSumDao.checkMulSumExistsForSum(branch)){
            return super.getSegmentList(partitionContext,dataLocation);
        }
        return new ArrayList<Segment>();
    }

    @Override
    public List<Segment> getSubSegmentList(StepContext stepContext){
        Segment segment = stepContext.getSegment();
        logger.info("backupMulGlPostGroupSumStep getSubSegmentList..segment is {}",JSONS.toJSONString(segment));
        // A null segment means no sub-segments. A present one is returned alone, so each segment
        // is processed as a single unit.
        if(Objects.isNull(segment))
        {
            return new ArrayList<Segment>();
        }
        List<Segment> segments = new ArrayList<Segment>();
        segments.add(segment);
        return segments;
    }
    /**
     * 1、将多对多已成功汇总数据备份到已成功历史表里；
     * 2、删除多对多已成功汇总表里对应的数据
     */
    @Override
    public void writeChunk(StepContext stepContext, List<MulGlPostGroupSum> item) {
        // A null or empty chunk exits before any write and before item.get(0) is reached.
        if (BusiUtil.isNull(item))
        {
            return;
        }
        logger.info("BackupGlPostGroupSumStep begin...");
        GlSystem glSystem = (GlSystem) stepContext.getParam(AcCommonEnum.SYSTEM.getCode());
        Date nextRunDate = glSystem.getNextRunDate();
        // The backup date is computed once per chunk from the next run date held in the step
        // context and applied to every history row.
        Date nextRunDate1 = DateUtils.getLastDay(nextRunDate);
        //多对多汇总历史表:MUL_GL_POST_GROUP_SUM_hist
        List<MulPostGroupSumHist> mulGlPostGroupSumHistList = new ArrayList<MulPostGroupSumHist>();
        //组装MUL_GL_POST_GROUP_SUM_hist
        for (MulGlPostGroupSum po : item) {
            MulPostGroupSumHist glPostGroupHistPo = MulGlPostGroupSumToMulPostGroupSumHistConvert.INSTANCE.to(po);
            // Each row gets its own timestamp at conversion time.
            glPostGroupHistPo.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
            glPostGroupHistPo.setBackupDate(nextRunDate1);
            mulGlPostGroupSumHistList.add(glPostGroupHistPo);
         }
            //批量写入MUL_GL_POST_GROUP_SUM_HIST
        mulPostGroupSumHistDao.insertAddBatch(mulGlPostGroupSumHistList);
            // At this point every history row of the chunk has been inserted, before any source
            // row is removed.
            logger.info("MUL_GL_POST_GROUP_SUM backup end ...");
        //清除MUL_GL_POST_GROUP_SUM 的数据
        Map<String, Object> params = new HashMap<>(2);
        // The branch of the first record is applied to the whole list in the delete, so a chunk's
        // records must all belong to that branch.
        params.put("branch", item.get(0).getBranch());
        params.put("groupSumList", item);
        // The delete gets both the branch and the same list that was backed up, so only backed-up
        // records are targeted.
        mulGlPostGroupSumDao.delete("deleteMulGlPostGroupSum", params);
        logger.info("GL_POST_GROUP_SUM clean end ...");
    }
}

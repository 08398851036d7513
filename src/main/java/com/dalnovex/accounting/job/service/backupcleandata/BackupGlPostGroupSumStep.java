/*
 * Backs up the one-to-one post group sum records into their history table and then deletes them,
 * as a segmented batch step. needShareNodeList reports whether any sum data exists across all
 * branches. getSegmentList yields segments for a branch only when that branch has data, and
 * getSubSegmentList passes the step's one segment through unchanged. writeChunk converts each
 * chunk into history records with a timestamp and a backup date derived from the next run date. It
 * batch inserts them and then deletes the source rows by branch and list.
 */
package com.dalnovex.accounting.job.service.backupcleandata;

import com.dalnovex.accounting.convert.GlPostGroupSumToGlPostGroupSumHistConvert;
import com.dalnovex.accounting.dbmodel.GlPostGroupSum;
import com.dalnovex.accounting.dbmodel.GlPostGroupSumHist;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dict.AcCommonEnum;
import com.dalnovex.accounting.engine.dao.impl.GlPostGroupSumDao;
import com.dalnovex.accounting.engine.dao.impl.GlPostGroupSumHistDao;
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
 * 备份一对一已成功汇总表数据
 */
@Service("backupGlPostGroupSumStep")
public class BackupGlPostGroupSumStep extends BaseSegmentStep<GlPostGroupSum,GlPostGroupSum>  {
    private static Logger logger = LoggerFactory.getLogger(BackupGlPostGroupSumStep.class);

    @Resource
    private GlPostGroupSumDao glPostGroupSumDao;
    @Resource
    private GlPostGroupSumHistDao glPostGroupSumHistDao;

    @Override
    public boolean needShareNodeList(PartitionContext partitionContext,String centerId) {
        // The result comes from an existence check over the sum data of all branches, regardless
        // of the partition or center passed in.
        return glPostGroupSumDao.checkGroupSumExistsForSumAll();
    }
    @Override
    public List<Segment> getSegmentList(PartitionContext partitionContext,DataLocation dataLocation) {
        // The node id of the data location is used as the branch code.
        String branch = dataLocation.getNodeId();
        // A branch without sum data gets an empty segment list, so no chunk is read or written for
        // it. Otherwise the base class builds the segments.
        if (glPostGroupSumDao.checkGroupSumExistsForSum(branch)){
            return super.getSegmentList(partitionContext,dataLocation);
        }
        return new ArrayList<Segment>();
    }

    @Override
    public List<Segment> getSubSegmentList(StepContext stepContext){
        Segment segment = stepContext.getSegment();
        logger.info("backupGlPostGroupSumStep getSubSegmentList..segment is {}",JSONS.toJSONString(segment));
        // A missing segment yields an empty list. Otherwise the one segment becomes the only
        // sub-segment, so no further splitting takes place.
        if(Objects.isNull(segment))
        {
            return new ArrayList<Segment>();
        }
        List<Segment> segments = new ArrayList<Segment>();
        segments.add(segment);
        return segments;
    }
    /**
     * 1、将一对一已成功汇总数据备份到一对一已成功汇总历史表里；
     * 2、删除一对一已成功汇总表里对应的数据
     */
    @Override
    public void writeChunk(StepContext stepContext, List<GlPostGroupSum> item) {
        // A null or empty chunk returns before any write, which also keeps item.get(0) below from
        // running on an empty list.
        if (BusiUtil.isNull(item)){
            return;
        }
        logger.info("BackupGlPostGroupSumStep begin...");
        GlSystem glSystem = (GlSystem) stepContext.getParam(AcCommonEnum.SYSTEM.getCode());
        Date nextRunDate = glSystem.getNextRunDate();
        // Every history row in the chunk shares one backup date, computed from the next run date
        // of the system record in the step context.
        Date nextRunDate1 = DateUtils.getLastDay(nextRunDate);
        //一对一汇总历史表:GL_POST_GROUP_SUM_HIST
        List<GlPostGroupSumHist> glPostGroupSumHistList = new ArrayList<GlPostGroupSumHist>();
        //组装GL_POST_GROUP_SUM_HIST
        for (GlPostGroupSum po : item) {
            GlPostGroupSumHist glPostGroupHistPo = GlPostGroupSumToGlPostGroupSumHistConvert.INSTANCE.to(po);
            // The timestamp is taken per row, so rows in one chunk may carry slightly different
            // values.
            glPostGroupHistPo.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
            glPostGroupHistPo.setBackupDate(nextRunDate1);
            glPostGroupSumHistList.add(glPostGroupHistPo);
         }
            //批量写入GL_POST_GROUP_SUM_HIST
            glPostGroupSumHistDao.insertAddBatch(glPostGroupSumHistList);
            logger.info("GL_POST_GROUP_SUM backup end ...");
        //清除GL_POST_GROUP_SUM 的数据
        Map<String, Object> params = new HashMap<>(2);
        // The delete takes the branch of the first record for the whole chunk, together with the
        // full list, so every record in a chunk is expected to share that branch.
        params.put("branch", item.get(0).getBranch());
        params.put("groupSumList", item);
        // Deletion runs only after the history batch insert has returned.
        glPostGroupSumDao.delete("deleteGlPostGroupSum", params);
        logger.info("GL_POST_GROUP_SUM clean end ...");

    }
}

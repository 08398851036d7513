/*
 * Checks CBS postings against posting attach records for one batch segment at a time.
 * beforeSegment stores "CBS" in the step context under the systemId key. writeChunk reads that key
 * back into its query map, so beforeSegment must run first. For each chunk it loads history
 * postings for the same branch, segment bounds and last run date, converts them to BsGlPost, and
 * passes both lists to the file access check. afterPartition deletes the error post records for
 * system CBS on the last run date.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.convert.BsGlPostToBsGlPostHistConvert;
import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.dbmodel.BsGlPostHist;
import com.dalnovex.accounting.dbmodel.GlErrorPostInfo;
import com.dalnovex.accounting.dbmodel.GlPostAttach;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.dao.GlErrorPostInfoDao;
import com.dalnovex.accounting.engine.dao.impl.BsGlPostDao;
import com.dalnovex.accounting.engine.dao.impl.BsGlPostHistDao;
import com.dalnovex.accounting.engine.fileaccess.service.FileAccessPostCheckImpl;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.Segment;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * CBS分录与分录附加信息校验
 */
@Service("cbsErrorPostInfosCheckStep")
public class CbsErrorPostInfosCheckStep extends BaseSegmentStep<GlPostAttach, GlPostAttach> {
    private static final String INSERT = "表数据为空";
    /**
     * Shared key: beforeSegment writes the system id under it and writeChunk copies it into the
     * selectReference parameters.
     */
    private static final String SYSTEM_ID = "systemId";
    @Resource
    private BsGlPostDao bsGlPostDao;
    @Resource
    private FileAccessPostCheckImpl fileAccessPostCheckIpml;
    @Resource
    private BsGlPostHistDao bsGlPostHistDao;
    @Resource
    private GlErrorPostInfoDao glErrorPostInfoDao;
    @Resource
    private GlStor glStor;

    /**
     * Deletes by system CBS and last run date from GlStor, the same date writeChunk uses as
     * postDate.
     */
    public void afterPartition(PartitionContext partitionContext) {
        GlSystem glSystem = glStor.getGlSystem();
        GlErrorPostInfo param = new GlErrorPostInfo();
        param.setSystemId("CBS");
        param.setTranDate(glSystem.getLastRunDate());
        glErrorPostInfoDao.delete(param);
    }


    @Override
    public void beforeSegment(StepContext stepContext) {
        stepContext.setParam(SYSTEM_ID, "CBS");
    }

    public void writeChunk(StepContext stepContext, List<GlPostAttach> item) {
        Map<String, Object> map = new HashMap<>();
        // The node id of the data location serves as the branch filter, so each chunk only sees
        // postings of its own node.
        String branch = stepContext.getDataLocation().getNodeId();
        GlSystem glSystem = glStor.getGlSystem();
        Date postDate = glSystem.getLastRunDate();
        Segment segment = stepContext.getSubSegment();
        // The sub-segment bounds limit the history query to the same key range as the attach rows
        // in this chunk.
        Comparable segmentStart = segment.getSegmentStart();
        Comparable segmentEnd = segment.getSegmentEnd();
        map.put("segmentEnd", segmentEnd);
        map.put("branch", branch);
        map.put("segmentStart", segmentStart);
        map.put("postDate", postDate);
        map.put(SYSTEM_ID, stepContext.getParam(SYSTEM_ID));
        List<BsGlPostHist> bsGlPostList = bsGlPostHistDao.selectReference(map);
        // The check takes BsGlPost, so the history rows are converted before being compared with
        // the chunk.
        List<BsGlPost> bsGlPosts = BsGlPostToBsGlPostHistConvert.INSTANCE.from(bsGlPostList);
        fileAccessPostCheckIpml.checkBsGlPostAndGlPostAttach(bsGlPosts, item);
    }


}

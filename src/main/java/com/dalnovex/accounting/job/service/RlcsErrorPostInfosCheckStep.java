/*
 * Checks the RLCS postings of the last run date against the GlPostAttach records of each chunk.
 * beforeSegment stores "RLCS" under the systemId parameter, and writeChunk reads it back to query
 * the posting history for the current branch node and sub-segment range. The converted postings
 * then go, with the chunk, to FileAccessPostCheckImpl. The partition hook deletes the RLCS
 * error-post rows dated on the last run date.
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

@Service("rlcsErrorPostInfosCheckStep")
public class RlcsErrorPostInfosCheckStep extends BaseSegmentStep<GlPostAttach, GlPostAttach> {

    private static final String INSERT = "表数据为空";

    /**
     * Step-context parameter key shared by beforeSegment and writeChunk, also used as the key in
     * the query map.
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
     * The delete uses a template with only the system id "RLCS" and the last run date as tranDate
     * set.
     */
    @Override
    public void afterPartition(PartitionContext partitionContext) {
        GlSystem glSystem = glStor.getGlSystem();

        GlErrorPostInfo param = new GlErrorPostInfo();
        param.setSystemId("RLCS");
        param.setTranDate(glSystem.getLastRunDate());
        glErrorPostInfoDao.delete(param);
    }

    @Override
    public void beforeSegment(StepContext stepContext) {
        stepContext.setParam(SYSTEM_ID,"RLCS");
    }


    @Override
    public void writeChunk(StepContext stepContext, List<GlPostAttach> item) {
        Map<String, Object> map = new HashMap<>();
        // The data location's node id is used as the branch filter, so each node queries the
        // postings of its own branch.
        String branch = stepContext.getDataLocation().getNodeId();
        GlSystem glSystem = glStor.getGlSystem();
        Date postDate = glSystem.getLastRunDate();

        Segment segment = stepContext.getSubSegment();

        // The sub-segment bounds go into the query map so that each chunk reads its own slice of
        // the posting history.
        Comparable segmentStart = segment.getSegmentStart();
        Comparable segmentEnd = segment.getSegmentEnd();
        map.put("segmentEnd",segmentEnd);
        map.put("branch",branch);
        map.put("segmentStart",segmentStart);
        map.put("postDate",postDate);
        map.put(SYSTEM_ID,stepContext.getParam(SYSTEM_ID));

        // The history rows are converted to BsGlPost objects, because the check takes those
        // together with the chunk's items.
        List<BsGlPostHist> bsGlPostList = bsGlPostHistDao.selectReference(map);

        List<BsGlPost> bsGlPosts= BsGlPostToBsGlPostHistConvert.INSTANCE.from(bsGlPostList);


            fileAccessPostCheckIpml.checkBsGlPostAndGlPostAttach(bsGlPosts,item);


    }


}

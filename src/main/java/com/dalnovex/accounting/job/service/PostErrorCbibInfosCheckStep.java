/*
 * Cross-checks CBIB error posting records against their attachment records. beforeSegment stores
 * the system id CBIB in the step context, and writeChunk reads it back, so beforeSegment has to
 * run first. For each chunk, writeChunk builds one query map from the node id, the sub-segment
 * range and the last run date. It loads matching error-post info and attachment rows with that
 * map, converts the chunk's history rows to BsGlPost, and passes all three lists to the check
 * service.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.convert.BsGlPostToBsGlPostHistConvert;
import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.dbmodel.BsGlPostHist;
import com.dalnovex.accounting.dbmodel.GlErrorPostInfo;
import com.dalnovex.accounting.dbmodel.GlPostAttach;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.dao.GlErrorPostInfoDao;
import com.dalnovex.accounting.engine.dao.GlPostAttachDao;
import com.dalnovex.accounting.engine.dao.impl.BsGlPostDao;
import com.dalnovex.accounting.engine.dao.impl.BsGlPostHistDao;
import com.dalnovex.accounting.engine.fileaccess.service.FileAccessPostCheckImpl;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.comet.batch.model.Segment;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * @Description: CBIB系统错误入账信息与附加信息核对
 */
@Service("postErrorCbibInfosCheckStep")
public class PostErrorCbibInfosCheckStep extends
        BaseSegmentStep<BsGlPostHist, BsGlPostHist> {
    private static final String INSERT = "表数据为空";

    private static final String SYSTEM_ID="systemId";
    @Resource
    private BsGlPostDao bsGlPostDao;

    @Resource
    private GlPostAttachDao glPostAttachDao;

    @Resource
    private FileAccessPostCheckImpl fileAccessPostCheckIpml;

    @Resource
    private BsGlPostHistDao bsGlPostHistDao;
    @Resource
    private GlErrorPostInfoDao glErrorPostInfoDao;

    @Resource
    private GlStor glStor;

    @Override
    public void beforeSegment(StepContext stepContext) {
        // The system id is put into the context here, and writeChunk copies it into its query map
        // under the same key.
        stepContext.setParam(SYSTEM_ID,"CBIB");
    }

    public void writeChunk(StepContext stepContext, List<BsGlPostHist> item) {
        // Both queries below receive this same map, so error-post info and attachments are
        // filtered by the same branch, range, run date and system id.
        Map<String, Object> map = new HashMap<>();
        // The branch is the node id of the context's data location, not a value taken from the
        // chunk items.
        String branch = stepContext.getDataLocation().getNodeId();
        GlSystem glSystem = glStor.getGlSystem();
        // lastRunDate comes from the shared GlSystem record held by glStor.
        Date lastRunDate = glSystem.getLastRunDate();
        Segment segment = stepContext.getSubSegment();
        // The bounds come from the sub-segment rather than the whole segment.
        Comparable segmentStart = segment.getSegmentStart();
        Comparable segmentEnd = segment.getSegmentEnd();
        map.put("segmentEnd", segmentEnd);
        map.put("branch", branch);
        map.put("segmentStart", segmentStart);
        map.put("lastRunDate", lastRunDate);
        map.put(SYSTEM_ID, stepContext.getParam(SYSTEM_ID));

        List<GlErrorPostInfo> glErrorPostInfoList = glErrorPostInfoDao
                .selectByReference(map);

        // The chunk's history rows are mapped to BsGlPost with the converter's from method, so the
        // checker receives posting records.
        List<BsGlPost> bsGlPostList = BsGlPostToBsGlPostHistConvert.INSTANCE
                .from(item);

        List<GlPostAttach> glPostAttachList = glPostAttachDao
                .selectByReference(map);
        // The check receives the converted chunk plus both query results. This method returns
        // nothing, so any outcome of the check rests with the service.
        fileAccessPostCheckIpml.checkGlPostAttachAndBsGlPost(bsGlPostList,
                glErrorPostInfoList, glPostAttachList);
    }
}

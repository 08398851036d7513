/*
 * Runs as a segmented batch step that takes a list of posting-history records, gathers
 * error-posting info and posting-attach rows for the CBS source, and passes them with the
 * converted records to a file-access check. beforeSegment puts the system id "CBS" into the step
 * context, and writeChunk reads it back alongside the node id, the sub-segment bounds and the GL
 * system's last run date. writeChunk depends on beforeSegment having run on the same context, so
 * that the system id is set. Both DAO queries share one parameter map, so both lists cover the
 * same branch, range, date and system.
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
 * @Description: 分段记账错误记账校验组件
 */
@Service("postErrorCbsInfosCheckStep")
public class PostErrorCbsInfosCheckStep extends BaseSegmentStep<BsGlPostHist, BsGlPostHist> {

    /**
     * 表数据为空
     */
    private static final String INSERT = "表数据为空";

    /**
     * Serves as both the step-context parameter name and the query-map key, so the value set in
     * beforeSegment reaches the DAO queries under the same name.
     */
    private static final String SYSTEM_ID = "systemId";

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
        // Fixes the source system for this step; writeChunk copies this value into the query map.
        stepContext.setParam(SYSTEM_ID,"CBS");
    }

    public void writeChunk(StepContext stepContext, List<BsGlPostHist> item) {
        Map<String,Object> map=new HashMap<String, Object>();
        // The node id of the current data location is used as the branch filter.
        String branch = stepContext.getDataLocation().getNodeId();
        GlSystem glSystem = glStor.getGlSystem();
        Date lastRunDate = glSystem.getLastRunDate();
        // Segment bounds are raw Comparable values and go into the map unchanged, so the query
        // mapping decides how they are compared.
        Segment segment = stepContext.getSubSegment();
        Comparable segmentStart = segment.getSegmentStart();
        Comparable segmentEnd = segment.getSegmentEnd();
        map.put("segmentEnd",segmentEnd);
        map.put("branch",branch);
        map.put("segmentStart",segmentStart);
        map.put("lastRunDate",lastRunDate);
        map.put(SYSTEM_ID,stepContext.getParam(SYSTEM_ID));
        List<GlErrorPostInfo> glErrorPostInfoList = glErrorPostInfoDao.selectByReference(map);
        // Converts the history items into the BsGlPost type that the check takes; the converter's
        // name reads the other way, but the types show this direction.
        List<BsGlPost> bsGlPostList = BsGlPostToBsGlPostHistConvert.INSTANCE.from(item);
        // Reuses the same map, so attach rows are limited to the same branch, segment range, date
        // and system as the error info.
        List<GlPostAttach> glPostAttachList = glPostAttachDao.selectByReference(map);
        // The three lists go to the check; this method returns nothing and does not write any of
        // them back itself.
        fileAccessPostCheckIpml.checkGlPostAttachAndBsGlPost(bsGlPostList,glErrorPostInfoList,glPostAttachList);
    }

}

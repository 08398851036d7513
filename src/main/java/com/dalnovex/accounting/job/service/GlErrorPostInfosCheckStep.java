/*
 * Cross-checks a chunk of GlPostAttach records against posting-history rows from the same data
 * node, the same sub-segment range and the last run date, and hands both lists to
 * FileAccessPostCheckImpl for the comparison. afterPartition separately deletes GlErrorPostInfo
 * rows whose tranDate is that last run date. Both methods read the date from GlStor's system
 * record, so the rows they clear and the rows they check belong to the same business day.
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
 * 核对[清算异常分离日志]的资金所属机构
 *
 */
@Service("glErrorPostInfosCheckStep")
public class GlErrorPostInfosCheckStep extends BaseSegmentStep<GlPostAttach, GlPostAttach> {
    private static final String INSERT = "表数据为空";
    /*--------------------------------表-----------------------------------*/
    @Resource
    private BsGlPostDao bsGlPostDao;
    /**
     * Does the actual comparison; this step only assembles its two input lists.
     */
    @Resource
    private FileAccessPostCheckImpl fileAccessPostCheckIpml;
    @Resource
    private BsGlPostHistDao bsGlPostHistDao;
    @Resource
    private GlErrorPostInfoDao glErrorPostInfoDao;
    /*--------------------------------参数-----------------------------------*/
    @Resource
    private GlStor glStor;

    @Override
    public void afterPartition(PartitionContext partitionContext) {
        // 获取系统日期对象
        GlSystem glSystem = glStor.getGlSystem();
        // Only tranDate is set on the probe passed to delete, so the delete is filtered by the
        // last run date alone.
        GlErrorPostInfo param = new GlErrorPostInfo();
        param.setTranDate(glSystem.getLastRunDate());
        glErrorPostInfoDao.delete(param);
    }

    @Override
    public void writeChunk(StepContext stepContext, List<GlPostAttach> item) {
        Map<String, Object> map = new HashMap<>();
        // The data node id is passed to the history query under the key branch.
        String branch = stepContext.getDataLocation().getNodeId();
        //获取系统日期
        GlSystem glSystem = glStor.getGlSystem();
        // lastRunDate, not runDate, is the posting date matched here, the same date afterPartition
        // uses for its delete.
        Date postDate = glSystem.getLastRunDate();
        Segment segment = stepContext.getSubSegment();
        // These sub-segment bounds go into the history query so the history rows cover the same
        // key range as the chunk in item.
        Comparable segmentStart = segment.getSegmentStart();
        Comparable segmentEnd = segment.getSegmentEnd();
        map.put("segmentEnd", segmentEnd);
        map.put("branch", branch);
        map.put("segmentStart", segmentStart);
        map.put("postDate", postDate);
        //查询日志表的数据
        List<BsGlPostHist> bsGlPostList = bsGlPostHistDao.selectReference(map);
        // The checker takes BsGlPost, so the history rows are converted before the call.
        List<BsGlPost> bsGlPosts = BsGlPostToBsGlPostHistConvert.INSTANCE.from(bsGlPostList);
        fileAccessPostCheckIpml.checkBsGlPostAndGlPostAttach(bsGlPosts, item);
    }

}

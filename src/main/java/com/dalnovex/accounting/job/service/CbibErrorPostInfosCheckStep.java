/*
 * Checks the CBIB system's postings from the last run date against each chunk of GlPostAttach
 * items. beforeSegment puts systemId CBIB into the step context. writeChunk combines that value
 * with the partition's node id as branch and the sub-segment's start and end to select posting
 * history rows. It converts those rows to BsGlPost and passes both lists to
 * FileAccessPostCheckImpl. afterPartition deletes CBIB error-post records whose transaction date
 * is the last run date.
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
 * CBIB_ERROR_POST_INFOS_CHECK-(BS_GL_POST)流水差错检查
 * <br/>
 * CbibErrorPostInfosCheckStep
 */
@Service("cbibErrorPostInfosCheckStep")
public class CbibErrorPostInfosCheckStep extends BaseSegmentStep<GlPostAttach,GlPostAttach> {


    /**
     * "表数据为空"
     */
    private static final String INSERT = "表数据为空";
    /**
     * systemId
     */
    private static final String SYSTEM_ID = "systemId";


    /**
     * bsGlPost bsGlPost
     */
    @Resource
    private BsGlPostDao bsGlPostDao;
    /**
     * FileAccessPostCheckImpl 流水差错检查
     */
    @Resource
    private FileAccessPostCheckImpl fileAccessPostCheckIpml;

    /**
     * bsGlPostHistDao
     */
    @Resource
    private BsGlPostHistDao bsGlPostHistDao;

    /**
     * Error-post records for CBIB, cleared in afterPartition.
     */
    @Resource
    private GlErrorPostInfoDao glErrorPostInfoDao;
    /**
     * Supplies the GlSystem record whose last run date drives both the query and the delete.
     */
    @Resource
    private GlStor glStor;

    /**
     * 每个分区程序执行结束后的方法，由子类实现。
     * 删除CBIB系统上一运行日期的差错流水信息
     *
     * @param partitionContext partitionContext
     */
    public void afterPartition(PartitionContext partitionContext){
        // The delete is keyed on system CBIB and a transaction date equal to the last run date, so
        // other systems' records and other dates are untouched.
        GlSystem glSystem = glStor.getGlSystem();
        GlErrorPostInfo param = new GlErrorPostInfo();
        param.setSystemId("CBIB");
        param.setTranDate(glSystem.getLastRunDate());
        glErrorPostInfoDao.delete(param);

    }

    /**
     * 设置系统标识参数
     * @param stepContext stepContext
     */
    @Override
    public void beforeSegment(StepContext stepContext) {
        stepContext.setParam(SYSTEM_ID,"CBIB");
    }

    /**
     * 每个分段进行处理的方法，由子类来实现。
     *
     * @param stepContext stepContext
     * @param item        item
     */
    public void writeChunk(StepContext stepContext, List<GlPostAttach> item) {

        // The map keys must match the parameter names used by selectReference.
        Map<String, Object> map = new HashMap<>();

        //分区
        String branch = stepContext.getDataLocation().getNodeId();
        //获取对象
        GlSystem glSystem = glStor.getGlSystem();
        //上一运行日期(流水时间)
        Date postDate = glSystem.getLastRunDate();
        // The sub-segment bounds restrict the history rows to the same range as this chunk's
        // items.
        Segment segment = stepContext.getSubSegment();
        Comparable segmentStart = segment.getSegmentStart();
        Comparable segmentEnd = segment.getSegmentEnd();
        map.put("segmentEnd",segmentEnd);
        map.put("branch",branch);
        map.put("segmentStart",segmentStart);
        map.put("postDate",postDate);
        // Relies on beforeSegment having put systemId into the context before any chunk is
        // written.
        map.put("systemId", stepContext.getParam("systemId"));
        //查询履历表中的流水信息
        List<BsGlPostHist> bsGlPostList = bsGlPostHistDao.selectReference(map);
        //List<BS_GL_POST_HIST> 转换为List<BsGlPost>
        List<BsGlPost> bsGlPosts = BsGlPostToBsGlPostHistConvert.INSTANCE.from(bsGlPostList);
        // The history rows, now in BsGlPost form, are compared against the chunk's attachment
        // items.
        fileAccessPostCheckIpml.checkBsGlPostAndGlPostAttach(bsGlPosts,item);

    }



}

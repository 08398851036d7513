/*
 * Reconciles each chunk of GlPostAttach records against history postings for system "IFBM" that
 * fall in the same sub-segment key range, branch and last run date. beforeSegment stores the
 * system id in the step context, and writeChunk later reads it back into its query, so
 * beforeSegment has to run before any chunk is written. After a partition completes,
 * afterPartition deletes the GlErrorPostInfo rows for IFBM on the last run date.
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

@Service("ifbmErrorPostInfosCheckStep")
public class IfbmErrorPostInfosCheckStep extends BaseSegmentStep<GlPostAttach, GlPostAttach> {
    private static final String INSERT = "表数据为空";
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
     * The new GlErrorPostInfo acts only as a filter: the delete targets rows whose system id is
     * "IFBM" and whose tran date is the last run date, the same date writeChunk queries.
     */
    public void afterPartition(PartitionContext partitionContext) {
        GlSystem glSystem= glStor.getGlSystem();
        GlErrorPostInfo param=new GlErrorPostInfo();
        param.setSystemId("IFBM");
        param.setTranDate(glSystem.getLastRunDate());
        glErrorPostInfoDao.delete(param);
    }

	@Override
	public void beforeSegment(StepContext stepContext) {
		// Stored under "systemId" so that writeChunk can put it into the history query map.
		stepContext.setParam(SYSTEM_ID, "IFBM");
	}
    /**
     * 按分段处理一批账务附加信息
     *
     * @param: [stepContext, item]
     * @return: void
     */
	public void writeChunk(StepContext stepContext, List<GlPostAttach> item) {
    Map<String,Object> map= new HashMap<>();
    // The node id of the data location is used as the branch, so each node queries only the
    // postings for its own branch.
    String branch = stepContext.getDataLocation().getNodeId();
    GlSystem glSystem = glStor.getGlSystem();
    Date postDate=glSystem.getLastRunDate();
	// The sub-segment's start and end keys limit the history query to the same range as the chunk
	// being checked.
	Segment se = stepContext.getSubSegment();
	Comparable segmentStart = se.getSegmentStart();
	Comparable segmentEnd = se.getSegmentEnd();
    map.put("segmentEnd", segmentEnd);
    map.put("branch", branch);
    map.put("segmentStart",segmentStart);
    map.put("postDate", postDate);
    map.put("systemId", stepContext.getParam(SYSTEM_ID));
    // Rows are matched on segment range, branch, last run date and system id. The converter then
    // turns them into BsGlPost objects so they can be compared with the chunk.
    List<BsGlPostHist> bsGlPostList = bsGlPostHistDao.selectReference(map);
    List<BsGlPost> bsGlPosts = BsGlPostToBsGlPostHistConvert.INSTANCE.from(bsGlPostList);
    // 对bsGlPostList和item进行对账
    fileAccessPostCheckIpml.checkBsGlPostAndGlPostAttach(bsGlPosts, item);
	}
}

/*
 * Clears and rebuilds branch-level summary data for multi-group postings, one branch at a time.
 * needShareNodeList and getSegmentList ask MulGlPostGroupDao whether such groups exist, first
 * overall and then per node. A node with groups gets one segment whose start and end are both its
 * node id, used as the branch. beforeSegment deletes that branch's earlier rows for the next run
 * date and stores the subject map and the GlSystem record in the step context. writeChunk then
 * passes the branch chunk, with that context, to CoaSumGroupService.coaBranchSumCode.
 */
package com.dalnovex.accounting.job.service.stateTrans;

import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.dbmodel.GlSubject;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.dao.impl.MulGlPostGroupDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.stateTrans.api.CoaSumGroupService;
import com.dalnovex.accounting.stateTrans.repository.CoaSumPostGroupRepo;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.JSONS;
import com.dalnovex.comet.batch.BatchProfile;
import com.dalnovex.comet.batch.model.DataLocation;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.Segment;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class CoaBranchSumCodeStep extends BaseSegmentStep<GlFmBranch, GlFmBranch> {
    private static final Logger logger = LoggerFactory.getLogger(CoaBranchSumCodeStep.class);

    /**
     * These are the step-context keys under which beforeSegment stores the subject map and the
     * GlSystem record.
     */
    private static final String SUBJCET_KEY = "SUBJCET_KEY";

    private static final String GL_SYSTEM = "GL_SYSTEM";

    /**
     * This statement id is appended to the namespace by getNamePace.
     */
    private static final String MUL_GROUP_SUM_SEGMENT = "mulGroupSumSegment";

    @Resource
    private GlStor glStor;

    @Resource
    private MulGlPostGroupDao mulGlPostGroupDao;

    @Resource
    private CoaSumGroupService coaSumGroupService;

    @Resource
    private CoaSumPostGroupRepo coaSumPostGroupRepo;


    /**
     * Node sharing is turned on only when checkMulGroupExistsForSumAll reports multi-group data.
     */
    @Override
    public boolean needShareNodeList(PartitionContext partitionContext, String centerId) {
        return mulGlPostGroupDao.checkMulGroupExistsForSumAll();
    }

    @Override
    public List<Segment> getSegmentList(PartitionContext partitionContext, DataLocation dataLocation) {
        String branch = dataLocation.getNodeId();
        if (mulGlPostGroupDao.checkMulGroupExistsForSum(branch)) {
            Segment segment = new Segment(branch, branch, 1);
            List<Segment> segments = new ArrayList<>();
            segments.add(segment);
            return segments;
        }
        // A node with no multi-group data gets no segment and no work.
        return new ArrayList<Segment>();
    }

    /**
     * 分段查询使用的命名空间
     *
     * @param param
     * @return
     */
    @Override
    public String getNamePace(String param) {
        // The argument is ignored. The result is the BatchProfile namespace, or this class's
        // getTClass name when none is set, followed by ".mulGroupSumSegment".
        String params = MUL_GROUP_SUM_SEGMENT;
        String nameSpace = null;
        if (BatchProfile.getNamespace() == null) {
            nameSpace = this.getTClass().getName();
        } else {
            nameSpace = BatchProfile.getNamespace();
        }
        return nameSpace + "." + params;
    }

    @Override
    public List<Segment> getSubSegmentList(StepContext stepContext) {
        //默认一个segment就直接直接拆分为子段list
        Segment segment = stepContext.getSegment();
        logger.info("CoaBranchSumCodeStep getSubSegmentList..segment is {}", JSONS.toJSONString(segment));
        // A null segment yields an empty list; otherwise the segment is used unsplit.
        if (Objects.isNull(segment)) {
            return new ArrayList<>();
        }
        List<Segment> segments = new ArrayList<>();
        segments.add(segment);
        return segments;
    }

    @Override
    public void beforeSegment(StepContext stepContext) {
        Segment segment = stepContext.getSegment();
        Comparable segmentStart = segment.getSegmentStart();
        Comparable segmentEnd = segment.getSegmentEnd();
        GlSystem glSystem = glStor.getGlSystem();
        logger.info("CoaBranchSumCodeStep beforeSegment..clean MUL_GL_POST_GROUP_SUM..startGlCode is {},endGlCode is {}", segmentStart, segmentEnd);
        //组装需要删除的数据
        String branch = stepContext.getDataLocation().getNodeId();
        // The delete is keyed on the node id and the next run date, not on the segment bounds
        // logged above.
        coaSumPostGroupRepo.deleteBeforeSegmentBranchSumCodeStep(glSystem.getNextRunDate(), branch);
        //获取科目缓存
        Map<String, GlSubject> acSubjectMap = glStor.getAcSubjectMap();
        // These are put into the step context that writeChunk hands to coaBranchSumCode, so that
        // call can reach them without another lookup.
        stepContext.setParam(SUBJCET_KEY, acSubjectMap);
        stepContext.setParam(GL_SYSTEM, glSystem);
    }

    public void writeChunk(StepContext stepContext, List<GlFmBranch> fmBranchList) {
        logger.info("CoaBranchSumCodeStep writeChunk begin..the fmBranchList size in this task is {}", fmBranchList.size());
        // An empty chunk is logged and skipped without calling the service.
        if (BusiUtil.isNull(fmBranchList)) {
            logger.error("CoaBranchSumCodeStep writeChunk begin..but the fmBranchList is empty");
            return;
        }
        logger.info("CoaBranchSumCodeStep writeChunk begin..the fmBranchList size in this task is {}", fmBranchList.size());

        coaSumGroupService.coaBranchSumCode(stepContext, fmBranchList);
    }
}

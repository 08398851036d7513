/*
 * Summarises multi-group posting sum data per branch, with its existence checks made through
 * MulGlPostGroupSumDao. getSegmentList gives one segment for the node's branch when that branch
 * has sum data, and getSubSegmentList passes it through unchanged. beforeSegment deletes earlier
 * rows for the next run date and branch, then stores the subject map and GL system in the step
 * context. writeChunk hands that context and each non-empty chunk to
 * CoaSumGroupService.coaSumBranchCode.
 */
package com.dalnovex.accounting.job.service.stateTrans;

import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.dbmodel.GlSubject;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.dao.impl.MulGlPostGroupSumDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.stateTrans.api.CoaSumGroupService;
import com.dalnovex.accounting.stateTrans.repository.CoaSumPostGroupRepo;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.JSONS;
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
import org.springframework.stereotype.Service;

@Service("coaSumBranchCodeStep")
public class CoaSumBranchCodeStep extends BaseSegmentStep<GlFmBranch, GlFmBranch> {

    private static final Logger logger = LoggerFactory.getLogger(CoaSumBranchCodeStep.class);
    /**
     * Step-context key for the subject map from GlStor. Any reader of the context must use this
     * exact spelling.
     */
    private static final String SUBJCET_KEY = "SUBJCET_KEY";
    private static final String GL_SYSTEM = "GL_SYSTEM";
    private static final String MUL_GROUP_SUM_SEGMENT = "mulGroupSumSegment";
    @Resource
    private GlStor glStor;
    @Resource
    private MulGlPostGroupSumDao mulGlPostGroupSumDao;
    @Resource
    private CoaSumGroupService coaSumGroupService;
    @Resource
    private CoaSumPostGroupRepo coaSumPostGroupRepo;

    @Override
    public boolean needShareNodeList(PartitionContext partitionContext, String centerId) {
        // Returns the DAO's all-branch check unchanged. getSegmentList then narrows it to each
        // branch.
        return mulGlPostGroupSumDao.checkMulSumExistsForSumAll();
    }

    @Override
    public List<Segment> getSegmentList(PartitionContext partitionContext, DataLocation dataLocation) {
        String branch = dataLocation.getNodeId();
        // Yields one segment from branch to branch when sum data exists, and otherwise an empty
        // list, leaving no work for this node.
        if (mulGlPostGroupSumDao.checkMulSumExistsForSum(branch)) {
            Segment segment = new Segment(branch, branch, 1);
            List<Segment> segments = new ArrayList<>();
            segments.add(segment);
            return segments;
        }
        return new ArrayList<>();
    }

    @Override
    public List<Segment> getSubSegmentList(StepContext stepContext) {
        Segment segment = stepContext.getSegment();
        logger.info("CoaSumBranchCodeStep getSubSegmentList..segment is {}", JSONS.toJSONString(segment));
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
        // Segment start and end are read only for the log line. Because getSegmentList sets both
        // to the branch id, they match the node id here.
        Comparable segmentStart = segment.getSegmentStart();
        Comparable segmentEnd = segment.getSegmentEnd();
        GlSystem glSystem = glStor.getGlSystem();
        logger.info("CoaSumBranchCodeStep beforeSegment..clean GL_POST_GROUP_SUM..startGlCode is {},endGlCode is {}", segmentStart, segmentEnd);
        String branch = stepContext.getDataLocation().getNodeId();
        // Unlike CoaSumBranchBaseCodeStep, no transaction is opened here. A single delete keyed by
        // next run date and branch clears this branch's earlier rows.
        coaSumPostGroupRepo.deleteBeforeSegmentSumBranchSumCodeStep(glSystem.getNextRunDate(), branch);
        // The subject map and GL system are stored after the delete, so a failing delete leaves
        // them unset in the context.
        Map<String, GlSubject> acSubjectMap = glStor.getAcSubjectMap();
        stepContext.setParam(SUBJCET_KEY, acSubjectMap);
        stepContext.setParam(GL_SYSTEM, glSystem);
    }

    /**
     * Returns early with an error log on an empty chunk. Otherwise the whole list and the context
     * carrying SUBJCET_KEY and GL_SYSTEM go to coaSumBranchCode in one call.
     */
    public void writeChunk(StepContext stepContext, List<GlFmBranch> fmBranchList) {
        logger.info("CoaSumBranchCodeStep writeChunk begin..the fmBranchList size in this task is {}", fmBranchList.size());
        if (BusiUtil.isNull(fmBranchList)) {
            logger.error("CoaSumBranchCodeStep writeChunk begin..but the fmBranchList is empty");
            return;
        }
        logger.info("CoaSumBranchCodeStep writeChunk begin..the fmBranchList size in this task is {}", fmBranchList.size());
        coaSumGroupService.coaSumBranchCode(stepContext, fmBranchList);
    }
}

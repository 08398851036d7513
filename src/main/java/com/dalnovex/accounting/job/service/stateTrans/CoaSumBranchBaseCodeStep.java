/*
 * Summarises multi-group posting data per branch over GlFmBranch records. needShareNodeList checks
 * through MulGlPostGroupDao whether there is anything to summarise at all. getSegmentList then
 * turns the node's branch into a single segment that runs from that branch to itself, but only if
 * that branch has data. beforeSegment puts the branch map, the summary-branch grouping and the GL
 * system into the step context, then clears earlier summary rows for the next run date, committing
 * each delete in its own transaction. writeChunk passes that context and each non-empty chunk to
 * CoaSumGroupService.coaSumBranchBaseCode.
 */
package com.dalnovex.accounting.job.service.stateTrans;

import com.dalnovex.accounting.business.entry.AcMappingParamInitComponent;
import com.dalnovex.accounting.common.FmRptCommon;
import com.dalnovex.accounting.dbmodel.GlFmBranch;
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
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

@Component
public class CoaSumBranchBaseCodeStep extends BaseSegmentStep<GlFmBranch, GlFmBranch> {

    private static final Logger logger = LoggerFactory.getLogger(CoaSumBranchBaseCodeStep.class);
    /**
     * Step-context key for the branch map returned by AcMappingParamInitComponent.dealGlBranch.
     */
    private static final String BRANCH_MAP = "BRANCH_MAP";
    /**
     * Step-context key for the map from a branch id to the list of strings that
     * FmRptCommon.getSumBranchGatherMap gathers for it.
     */
    private static final String SUM_BRANCH_MAP = "SUM_BRANCH_MAP";
    private static final String GL_SYSTEM = "GL_SYSTEM";
    /**
     * Suffix that getNamePace always appends after the namespace.
     */
    private static final String MUL_GROUP_SUM_SEGMENT = "mulGroupSumSegment";
    @Resource
    private FmRptCommon fmRptCommon;
    @Resource
    private AcMappingParamInitComponent acMappingParamInitComponent;
    @Resource
    private GlStor glStor;
    @Resource
    private MulGlPostGroupDao mulGlPostGroupDao;
    /**
     * Used directly in beforeSegment so that each delete commits on its own rather than inside a
     * caller's transaction.
     */
    @Resource
    private PlatformTransactionManager transactionManager;
    @Resource
    private CoaSumGroupService coaSumGroupService;
    @Resource
    private CoaSumPostGroupRepo coaSumPostGroupRepo;


    @Override
    public boolean needShareNodeList(PartitionContext partitionContext, String centerId) {
        return mulGlPostGroupDao.checkMulGroupExistsForSumAll();
    }

    @Override
    public List<Segment> getSegmentList(PartitionContext partitionContext, DataLocation dataLocation) {
        String branch = dataLocation.getNodeId();
        // A branch with data yields exactly one segment, with start and end both set to the branch
        // id and the third argument 1. A branch without data yields an empty list, so no segment
        // runs for that node.
        if (mulGlPostGroupDao.checkMulGroupExistsForSum(branch)) {
            Segment segment = new Segment(branch, branch, 1);
            List<Segment> segments = new ArrayList<>();
            segments.add(segment);
            return segments;
        }
        return new ArrayList<>();
    }

    @Override
    public String getNamePace(String param) {
        String params = MUL_GROUP_SUM_SEGMENT;
        String nameSpace = null;
        // Falls back to getTClass's class name when BatchProfile has no namespace. For example,
        // namespace "ns" gives "ns.mulGroupSumSegment".
        if (BatchProfile.getNamespace() == null) {
            nameSpace = getTClass().getName();
        } else {
            nameSpace = BatchProfile.getNamespace();
        }
        return nameSpace + "." + params;
    }

    @Override
    public List<Segment> getSubSegmentList(StepContext stepContext) {
        Segment segment = stepContext.getSegment();
        logger.info("CoaSumBranchBaseCodeStep getSubSegmentList..segment is {}", JSONS.toJSONString(segment));
        // The segment is logged before the null check. A present segment is returned as the only
        // sub-segment, so it is never split further.
        if (Objects.isNull(segment)) {
            return new ArrayList<>();
        }
        List<Segment> segments = new ArrayList<>();
        segments.add(segment);
        return segments;
    }

    @Override
    public void beforeSegment(StepContext stepContext) {
        // These values are rebuilt for every segment and stored under the three keys, so they
        // travel with the context that writeChunk hands to the service.
        Map<String, GlFmBranch> glFmBranchMap = acMappingParamInitComponent.dealGlBranch();
        Map<String, List<String>> sumBranchListMap = fmRptCommon.getSumBranchGatherMap(glFmBranchMap);
        GlSystem glSystem = glStor.getGlSystem();
        stepContext.setParam(BRANCH_MAP, glFmBranchMap);
        stepContext.setParam(SUM_BRANCH_MAP, sumBranchListMap);
        stepContext.setParam(GL_SYSTEM, glSystem);
        String branch = stepContext.getDataLocation().getNodeId();
        // Each entry in this branch's list drives one delete below.
        List<String> sumBranchList = sumBranchListMap.get(branch);
        for (String po : sumBranchList) {
            // PROPAGATION_REQUIRES_NEW opens a fresh transaction per entry. If a later delete
            // fails, only that one is rolled back, earlier deletes stay committed, and the
            // rethrown exception ends the segment setup.
            TransactionDefinition definition = new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
            TransactionStatus transactionStatus = transactionManager.getTransaction(definition);
            try {
                // The delete is keyed by the next run date, this branch and the current entry.
                coaSumPostGroupRepo.deleteBeforeSegmentSumBranch(glSystem.getNextRunDate(), branch, po);
                transactionManager.commit(transactionStatus);
            } catch (Exception e) {
                transactionManager.rollback(transactionStatus);
                throw e;
            }
        }

    }

    /**
     * Logs the chunk size and returns early with an error log when BusiUtil.isNull reports the
     * list empty. Otherwise it hands the whole list and the context to coaSumBranchBaseCode in one
     * call.
     */
    public void writeChunk(StepContext stepContext, List<GlFmBranch> fmBranchList) {
        logger.info("coaSumBranchBaseCodeStep writeChunk begin..the glSubjectList size in this task is {}", fmBranchList.size());
        if (BusiUtil.isNull(fmBranchList)) {
            logger.error("coaSumBranchBaseCodeStep writeChunk begin..but the fmBranchList is empty");
            return;
        }
        coaSumGroupService.coaSumBranchBaseCode(stepContext, fmBranchList);
    }
}

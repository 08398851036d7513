/*
 * Applies summarised multi-group account updates per branch. Segments come from
 * MulGlPostGroupSumDao: one segment, from branch to branch, for a branch that has sum data, passed
 * through unchanged as the only sub-segment. beforeSegment stores the subject map under
 * SUBJCET_KEY, builds the segment condition map and then runs the base class setup. writeChunk
 * uses the chunk only to decide whether to run. For a non-empty chunk it makes one upMulSumAcct
 * call for the node's branch, passing the period number, the date derived from the next run date
 * and the subject map.
 */
package com.dalnovex.accounting.job.service.stateTrans;

import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.dbmodel.GlSubject;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dict.AcCommonEnum;
import com.dalnovex.accounting.engine.dao.impl.MulGlPostGroupSumDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.stateTrans.api.CoaSumUpMulService;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.accounting.util.JSONS;
import com.dalnovex.comet.batch.model.DataLocation;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.Segment;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("coaUpMulAcctSumStep")
public class CoaUpMulAcctSumStep extends BaseSegmentStep<GlFmBranch, GlFmBranch> {

    private static Logger logger = LoggerFactory.getLogger(CoaUpMulAcctSumStep.class);
    private static final String SUBJCET_KEY = "SUBJCET_KEY";
    @Resource
    private GlStor glStor;
    @Resource
    private CoaSumUpMulService coaSumUpMulService;
    @Resource
    private MulGlPostGroupSumDao mulGlPostGroupSumDao;

    @Override
    public boolean needShareNodeList(PartitionContext partitionContext, String centerId) {
        // Returns the DAO's all-branch check unchanged.
        return mulGlPostGroupSumDao.checkMulSumExistsForSumAll();
    }

    @Override
    public List<Segment> getSegmentList(PartitionContext partitionContext, DataLocation dataLocation) {
        String branch = dataLocation.getNodeId();
        // Builds one segment whose start and end are both the branch id when the branch has sum
        // data, and otherwise an empty list.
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
        logger.info("coaUpMulAcctSumStep getSubSegmentList..segment is {}", JSONS.toJSONString(segment));
        // A present segment becomes the only sub-segment and is never split further.
        if (Objects.isNull(segment)) {
            return new ArrayList<>();
        }
        List<Segment> segments = new ArrayList<>();
        segments.add(segment);
        return segments;
    }

    @Override
    public void beforeSegment(StepContext stepContext) {
        Map<String, GlSubject> acSubjectMap = glStor.getAcSubjectMap();
        // SUBJCET_KEY is set before super.beforeSegment runs, so writeChunk can read the subject
        // map back by that key.
        stepContext.setParam(SUBJCET_KEY, acSubjectMap);
        Map<String, Object> map = new HashMap<>();
        getSegmentCondMap(stepContext, map);
        super.beforeSegment(stepContext);
    }

    public void writeChunk(StepContext stepContext, List<GlFmBranch> item) {
        // An empty chunk does nothing and logs nothing. A non-empty one triggers exactly one
        // branch-wide call whatever its size, so 3 items and 300 items both give one upMulSumAcct
        // call.
        if (BusiUtil.isNotNull(item)) {
            logger.info("updGlAcctSumStep begin..glSubjectList size is {}", item.size());
            Map<String, GlSubject> acSubjectMap = (Map<String, GlSubject>) stepContext.getParam(SUBJCET_KEY);
            // The GL system is read under AcCommonEnum.SYSTEM's code, a key this class never sets,
            // so it must already be in the context by this point.
            GlSystem glSystem = (GlSystem) stepContext.getParam(AcCommonEnum.SYSTEM.getCode());
            // The branch comes from the node, not from the items in the chunk.
            String branch = stepContext.getDataLocation().getNodeId();
            Date nextRunDate = glSystem.getNextRunDate();
            Date runDate = DateUtils.getLastDay(nextRunDate);
            String periodNo = glSystem.getPeriodNo();
            coaSumUpMulService.upMulSumAcct(branch, periodNo, runDate, acSubjectMap);
        }
    }
}

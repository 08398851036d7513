/*
 * Deletes pending system settlement post rows for every branch in a chunk of branch records, using
 * the system's last run date as the date filter. getSubSegmentList keeps the current segment as
 * the only unit of work, and writeChunk issues one delete per branch.
 */
package com.dalnovex.accounting.job.service.settle;

import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemSettlePostDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.comet.batch.model.Segment;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("cleanGlSystemSettlePostStep")
public class CleanGlSystemSettlePostStep extends BaseSegmentStep<GlFmBranch, GlFmBranch> {
    private static Logger logger = LoggerFactory.getLogger(CleanGlSystemSettlePostStep.class);

    @Resource
    private GlSystemSettlePostDao glSystemSettlePostDao;
    @Resource
    private GlSystemDao glSystemDao;

    /**
     * Returns a new list holding just the context's current segment, or an empty list when the
     * context carries none; the segment is never split further.
     */
    @Override
    public List<Segment> getSubSegmentList(StepContext stepContext) {
        Segment segment = stepContext.getSegment();
        if(Objects.isNull(segment)){
            return new ArrayList<>();
        }
        List<Segment> segments = new ArrayList<>();
        segments.add(segment);
        return segments;
    }

    @Override
    public void writeChunk(StepContext stepContext, List<GlFmBranch> glFmBranches) {
        // A null or empty branch list only logs an error and issues no delete.
        if(BusiUtil.isNotNull(glFmBranches)){
            logger.info("cleanGlSystemSettlePostStep begin ... glFmBranches size is [{}]", glFmBranches.size());
            List<String> branchList = glFmBranches.stream().map(GlFmBranch::getBranch).collect(Collectors.toList());
            GlSystem glSystem = glSystemDao.selectGlSystem(new GlSystem());
            // Branches are taken as they come, so a repeated branch triggers the same delete
            // again.
            for (String branch : branchList) {
                Map<String, Object> params = new HashMap<>();
                params.put("branch", branch);
                // The parameter named runDate is filled with the system's last run date, not its
                // current run date, and the system record is read once for the whole chunk.
                params.put("runDate", glSystem.getLastRunDate());
                glSystemSettlePostDao.delete("deleteByBranch", params);
            }
        }else{
            logger.error("cleanGlSystemSettlePostStep begin but glFmBranches size is [0]");
        }
    }
}

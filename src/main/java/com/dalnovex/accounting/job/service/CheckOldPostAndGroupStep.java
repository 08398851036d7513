/*
 * Runs the bank account table check for the previous business window, with history postings
 * included. The condition map and the date range are both shifted back one day from the system run
 * date. Each branch in a chunk is passed to CheckPostAndGroupStep.check with isHist true. This
 * step extends BaseSegmentStep directly, so the isCheck flag gate in
 * CheckPostAndGroupStep.getSegmentList does not apply to it.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.dbmodel.GlPostGroup;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.Segment;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 将新会计与老会计的银行账表检查
 */
@Service("checkOldPostAndGroupStep")
public class CheckOldPostAndGroupStep extends BaseSegmentStep<GlPostGroup, GlPostGroup> {
    private static final Logger logger = LoggerFactory.getLogger(CheckOldPostAndGroupStep.class);

    @Resource
    private CheckPostAndGroupStep checkPostAndGroupStep;

    @Resource
    private GlSystemDao glSystemDao;

    @Override
    public void getSegmentCondMap(PartitionContext partitionContext, Map<String, Object> map) {
        GlSystem glSystem = glSystemDao.getDate();
        Date runDate = glSystem.getRunDate();
        // With run date D, segments are built from rows whose start date is D-1.
        map.put("startDate", DateUtils.addDays(runDate, -1));
    }

    @Override
    public List<Segment> getSubSegmentList(StepContext stepContext) {
        // Each segment becomes its only sub-segment, and a null segment yields no sub-segments, so
        // there is nothing to process.
        Segment segment = stepContext.getSegment();
        if (Objects.isNull(segment)) {
            return new ArrayList<>();
        }
        List<Segment> segments = new ArrayList<>();
        segments.add(segment);
        return segments;
    }

    public void writeChunk(StepContext stepContext, List<GlPostGroup> item) {
        if (BusiUtil.isNull(item)) {
            return;
        }
        // The dates are read from the database on each chunk rather than from the step context.
        GlSystem glSystem = glSystemDao.getDate();
        Date runDate = glSystem.getRunDate();
        Date nextRunDate = glSystem.getNextRunDate();

        for (GlPostGroup glPostGroup : item) {
            logger.debug("start check branch [{}] data for checking bs_gl_post and gl_post_group...", glPostGroup.getBranch());
            // With run date D and next run date N, the window checked is D-1 to N-1. The first
            // mismatch throws from check and stops the remaining branches.
            checkPostAndGroupStep.check(DateUtils.addDays(runDate, -1), DateUtils.addDays(nextRunDate, -1), true, glPostGroup.getBranch(), stepContext);
        }
    }
}

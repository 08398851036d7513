/*
 * Batch step over GlMultGroup rows that keeps the incoming segment whole and forwards each chunk
 * to the injected multGroupToProdGroupStep, so rows are written by that step's writeChunk rather
 * than here.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.dbmodel.GlMultGroup;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.comet.batch.model.Segment;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service("multGroupToOldProdGroupStep")
public class MultGroupToOldProdGroupStep extends BaseSegmentStep<GlMultGroup, GlMultGroup> {


    @Resource
    private MultGroupToProdGroupStep multGroupToProdGroupStep;

    /**
     * 处理数据，直接置于分段中
     */
    @Override
    public List<Segment> getSubSegmentList(StepContext stepContext) {
        // A null segment gives an empty list; otherwise the one segment is returned unsplit.
        Segment segment = stepContext.getSegment();
        if (Objects.isNull(segment)) {
            return new ArrayList<>();
        }
        List<Segment> segments = new ArrayList<>();
        segments.add(segment);
        return segments;
    }

    /**
     * The call passes the same context and chunk through unchanged.
     */
    public void writeChunk(StepContext stepContext, List<GlMultGroup> item) {
        multGroupToProdGroupStep.writeChunk(stepContext, item);
    }
}

/*
 * Batch segment step over GlMultGroup records that never splits its segment further. It passes
 * each chunk it writes, together with its own context, to the writeChunk of the injected
 * MultGroupToPostGroupStep bean, so its writes go through that step's logic.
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

@Service("multGroupToOldPostGroupStep")
public class MultGroupToOldPostGroupStep extends BaseSegmentStep<GlMultGroup,GlMultGroup> {

    @Resource
    private MultGroupToPostGroupStep multGroupToPostGroupStep;

    @Override
    public List<Segment> getSubSegmentList(StepContext stepContext) {
        // With no segment in the context there is nothing to scan, so an empty list is returned;
        // otherwise the context's segment is the one and only sub-segment.
        Segment segment = stepContext.getSegment();
        //待执行的扫描段
        if (Objects.isNull(segment))
            return new ArrayList<>();

        List<Segment> segments = new ArrayList<>();
        segments.add(segment);
        return segments;
    }

    /**
     * The delegate receives this step's StepContext, not one of its own.
     */
    public void writeChunk(StepContext stepContext, List<GlMultGroup> item) {
        multGroupToPostGroupStep.writeChunk(stepContext,item);
    }


}

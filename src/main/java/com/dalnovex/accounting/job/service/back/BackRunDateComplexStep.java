/*
 * Extracts non-regular warehouse data during the back-dated run as a segment-based batch step.
 * Segment creation, paging and chunk writing all go to NumberWarehouseFileTakeOutService with the
 * non-regular flag true. Segments are created per node from the partition's backCondition
 * parameter, each segment runs as its own single sub-segment, and afterStep does nothing.
 */
package com.dalnovex.accounting.job.service.back;

import com.dalnovex.accounting.dbmodel.GlNumWarehouseDef;
import com.dalnovex.accounting.engine.filetakeout.api.NumberWarehouseFileTakeOutService;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.comet.batch.model.DataLocation;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.PostPositionContext;
import com.dalnovex.comet.batch.model.Segment;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * @description: 补录期间数仓非常规取数
 */
@Service("backRunDateComplexStep")
public class BackRunDateComplexStep extends BaseSegmentStep<GlNumWarehouseDef , GlNumWarehouseDef>{

    private static final Logger log = LoggerFactory.getLogger(BackRunDateComplexStep.class);

    @Resource
    private NumberWarehouseFileTakeOutService numberWarehouseFileTakeOutService;

    @Override
    public void beforeSegmentExecute(StepContext stepContext){
        //非常规取数预处理
        numberWarehouseFileTakeOutService.beforeSegmentExecute(stepContext);
    }


    @Override
    public List<Segment> getSegmentList(PartitionContext partitionContext, DataLocation dataLocation) {
        // backCondition defaults to N when absent, so segment creation always receives a flag.
        String flag = (String)partitionContext.getParam("backCondition");
        if (BusiUtil.isNull(flag)){
            flag = "N";
        }
        // true selects the non-regular mode and the node id is passed along; the regular step
        // passes false and no node.
        return numberWarehouseFileTakeOutService.createSegmentTask(true, dataLocation.getNodeId(), flag);
    }

    @Override
    public List<Segment> getSubSegmentList(StepContext stepContext) {
        Segment segment = stepContext.getSegment();
        // Without a segment the step gets an empty list, so no pages are read for it.
        if (Objects.isNull(segment)){
            return new ArrayList<Segment>();
        }
        List<Segment> segments = new ArrayList<>();
        segments.add(segment);
        return segments;
    }

    @Override
    public void writeChunk(StepContext stepContext, List data) {
        numberWarehouseFileTakeOutService.writeChunk(stepContext, data);
    }

    @Override
    public List getPageList(StepContext stepContext){
        // The true flag matches the mode used when the segments were created.
        return numberWarehouseFileTakeOutService.getPageList(stepContext,true);
    }


    /**
     * Overridden empty, so nothing runs after this step.
     */
    @Override
    public void afterStep(PostPositionContext postPositionContext) {
    }
}

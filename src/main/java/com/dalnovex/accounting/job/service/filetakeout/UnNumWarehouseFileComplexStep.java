/*
 * Segmented batch step over GlNumWarehouseDef rows that delegates its work to
 * NumberWarehouseFileTakeOutService. The service handles preparation before segments run,
 * splitting the work into segments for the current node, reading pages of rows, and writing
 * chunks. Each segment is processed on its own, because getSubSegmentList returns only the segment
 * already held by the step context. afterStep does nothing.
 */
package com.dalnovex.accounting.job.service.filetakeout;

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
 * 数据仓库发送外部服务组件
 *
 */
@Service("UnNumWarehouseFileComplexStep")
public class UnNumWarehouseFileComplexStep extends BaseSegmentStep<GlNumWarehouseDef, GlNumWarehouseDef> {

	/** 日志对象 **/
	private static final Logger log = LoggerFactory.getLogger(UnNumWarehouseFileComplexStep.class);

	@Resource
	private NumberWarehouseFileTakeOutService numberWarehouseFileTakeOutService;

	@Override
	public void beforeSegmentExecute(StepContext stepContext) {
		// All pre-segment preparation lives in the service; this step adds nothing of its own.
		numberWarehouseFileTakeOutService.beforeSegmentExecute(stepContext);
	}

	@Override
	public List<Segment> getSegmentList(PartitionContext partitionContext, DataLocation dataLocation) {
		// backCondition defaults to N when BusiUtil.isNull reports it missing. The resulting flag
		// goes to createSegmentTask along with true and this node's id.
		String flag = (String) partitionContext.getParam("backCondition");
		if(BusiUtil.isNull(flag)){
			flag = "N";
		}
		return numberWarehouseFileTakeOutService.createSegmentTask(true, dataLocation.getNodeId(), flag);
	}

	@Override
	public List<Segment> getSubSegmentList(StepContext stepContext) {
		// With no segment in the context, the method returns an empty list rather than null.
		// Otherwise it returns a one-element list wrapping the current segment, so no further
		// splitting happens here.
		Segment segment = stepContext.getSegment();
		if (Objects.isNull(segment)) {
			return new ArrayList<>();
		}
		List<Segment> segments = new ArrayList<>();
		segments.add(segment);
		return segments;
	}

	@Override
	public void writeChunk(StepContext stepContext, List data) {
		// Chunks are handed to the service unchanged, together with the step context that
		// identifies the current segment.
		numberWarehouseFileTakeOutService.writeChunk(stepContext, data);
	}

	@Override
	public void afterStep(PostPositionContext postPositionContext) {
	}

	@Override
	public List getPageList(StepContext stepContext) {
		// The service gets true as its second argument here, just as createSegmentTask receives
		// true as its first.
		return numberWarehouseFileTakeOutService.getPageList(stepContext, true);
	}
}

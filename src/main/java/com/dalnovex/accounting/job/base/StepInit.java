/*
 * Prepares a partition before it runs: it stores the current GlSystem record in the partition
 * parameters under the SYSTEM code, and fills the SLF4J MDC with step identifiers and run dates so
 * log lines from the current thread carry them.
 */
package com.dalnovex.accounting.job.base;

import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dict.AcCommonEnum;
import com.dalnovex.accounting.dict.DataDict;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.sonic.executor.step.segment.SegmentRunningStep;

import javax.annotation.Resource;

import org.slf4j.MDC;
import org.springframework.stereotype.Component;

/**
 * 设置系统内部表及其他参数
 */
@Component
public class StepInit {

	private static final String SEGMENT_RUNNING_STEP = "segmentRunningStep";
	private static final String JOB_ID = "jobId";
	private static final String STEP_RUN_ID = "stepRunId";
	private static final String STEP_ID = "stepId";
	private static final String JOB_RUN_ID = "jobRunId";

	@Resource
	private GlSystemDao glSystemDao;

	public void init(PartitionContext partitionContext){
		GlSystem glSystem = glSystemDao.getDate();
		partitionContext.setParam(AcCommonEnum.SYSTEM.getCode(),glSystem);

		// Job and step ids go into the MDC only when the partition carries a segmentRunningStep
		// parameter; the run dates are added in either case.
		Object obj = partitionContext.getParam(SEGMENT_RUNNING_STEP);
		if (null != obj) {
			SegmentRunningStep runningStep = (SegmentRunningStep) obj;
			MDC.put(JOB_ID,runningStep.getJobId());
			MDC.put(STEP_RUN_ID,runningStep.getStepRunId());
			MDC.put(STEP_ID,runningStep.getStepId());
			MDC.put(JOB_RUN_ID,runningStep.getJobRunId());
		}

		MDC.put(DataDict.runDate.toString(), glSystem.getRunDate().toString());
		MDC.put(DataDict.lastRunDate.toString(), glSystem.getLastRunDate().toString());
	}
}

/*
 * Runs subject demotion as a batch step. It fetches pending change records, processes them with
 * excute, and commits the resulting entity with dbCommit, in that order.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.dbmodel.GlSubjectChange;
import com.dalnovex.accounting.engine.api.SubjectDemoteService;
import com.dalnovex.accounting.subjectDemote.entity.DbCommitEntity;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Subject demote
 *
 */
@Service("subjectDemoteStep")
public class SubjectDemoteStep extends AbstractTStep {

	private static final Logger log = LoggerFactory.getLogger(SubjectDemoteStep.class);

	@Resource
	private SubjectDemoteService subjectDemoteService;

	private static Logger logger = LoggerFactory.getLogger(SubjectDemoteStep.class);

	public void exe(NormalStepContext batchContext) {
		logger.info("SubjectDemoteStep begin...");
		try {
			// 获取降级数据(降级待处理数据)
			List<GlSubjectChange> dealData = subjectDemoteService.getDemoteDealData();
			// With no pending records, nothing is processed or committed; the step only logs and
			// finishes normally.
			if (BusiUtil.isNotNull(dealData)) {
				DbCommitEntity dbCommitEntitys = subjectDemoteService.excute(dealData);
				subjectDemoteService.dbCommit(dbCommitEntitys);
			} else {
				logger.info("There is no subject demote data to process");
			}
		} catch (Exception e) {
			// Only the message is logged, and the same exception is rethrown unchanged so the
			// batch framework sees the step fail.
			logger.error("Subject demote processing failed, error cause message is {}", e.getMessage());
			throw e;
		}
	}
}

/*
 * Runs the subject change batch step: it loads pending subject change records, computes the
 * changes from them, then commits the result in a separate call, so nothing is written until the
 * computation finishes. An empty or null list is only logged at error level. Any exception is
 * logged with its message and rethrown, so the batch framework sees the step fail.
 */
package com.dalnovex.accounting.job.service.subjectChange;

import com.dalnovex.accounting.dbmodel.GlSubjectChange;
import com.dalnovex.accounting.engine.api.SubjectChangeService;
import com.dalnovex.accounting.subjectChange.entity.DbCommitEntity;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 
 * 科目变更STEP
 * 
 */
@Service("subjectChangeStep")
public class SubjectChangeStep extends AbstractTStep {

	private static Logger logger = LoggerFactory
			.getLogger(SubjectChangeStep.class);

	@Resource
	private SubjectChangeService subjectChangeService;

	@Override
	public void exe(NormalStepContext normalStepContext) {
		logger.info("SubjectChangeStep begin...");
		try {
			// 0.获取需要处理的科目变更数据
			List<GlSubjectChange> dealData = subjectChangeService
					.getDealData();
			// The commit runs only after excute returns; an exception in either call skips the
			// commit.
			if (BusiUtil.isNotNull(dealData)) {
				// 1. 执行业务逻辑
				DbCommitEntity dbCommitEntity = subjectChangeService
						.excute(dealData);

				// 2. 更新数据库
				subjectChangeService.dbCommit(dbCommitEntity);
			} else {
				logger.error("There is no subject change data to process");
			}
		} catch (Exception e) {
			logger.error("Subject change processing failed, error cause message is {}", e.getMessage());
			throw e;
		}
	}

}

/*
 * Stops the batch when report parsing has left error rows behind. exe reads every row of the four
 * report error tables through their DAOs and throws the ONLINE0320 exception if any table has
 * rows, which fails the step. When all four are empty, it returns without side effects.
 */
package com.dalnovex.accounting.job.service.eodfile.reportCheck;

import com.dalnovex.accounting.dbmodel.GlAsliprInfoError;
import com.dalnovex.accounting.dbmodel.GlBusinessSituationError;
import com.dalnovex.accounting.dbmodel.GlIncomeStatementError;
import com.dalnovex.accounting.dbmodel.GlProfitsStatementError;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.report.dao.GlAsliprInfoErrorDao;
import com.dalnovex.accounting.report.dao.GlBusinessSituationErrorDao;
import com.dalnovex.accounting.report.dao.GlIncomeStatementErrorDao;
import com.dalnovex.accounting.report.dao.GlProfitsStatementErrorDao;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service("errorCheckStep")
public class ErrorCheckStep extends AbstractTStep {

	private static final String ERROR="原总账报表解析失败，请检查文件";

	/**
	 * Each of the four DAOs below reads one report error table, and the order of the queries has
	 * no effect on the outcome.
	 */
	@Resource
	private GlAsliprInfoErrorDao glAsliprInfoErrorDao;

	@Resource
	private GlBusinessSituationErrorDao glBusinessSituationErrorDao;

	@Resource
	private GlIncomeStatementErrorDao glIncomeStatementErrorDao;

	@Resource
	private GlProfitsStatementErrorDao glProfitsStatementErrorDao;

	@Resource
	private GlSystemDao glSystemDao;

	/**
	 * Called by the batch framework with a context it does not read, so the result depends only on
	 * the current contents of the error tables.
	 */
	public void exe(NormalStepContext normalStepContext) {
		GlSystem glSystem = glSystemDao.getDate();

		glSystem.getLastRunDate();
		// All four queries run before the check, even when the first one already returns rows.
		List<GlAsliprInfoError> glAsliprInfoErrors=glAsliprInfoErrorDao.selectList(new GlAsliprInfoError());
		List<GlBusinessSituationError> glBusinessSituationErrors=glBusinessSituationErrorDao.selectList(new GlBusinessSituationError());
		List<GlIncomeStatementError> glIncomeStatementErrors=glIncomeStatementErrorDao.selectList(new GlIncomeStatementError());
		List<GlProfitsStatementError> glProfitsStatementErrors=glProfitsStatementErrorDao.selectList(new GlProfitsStatementError());

		// The exception is raised when any of the four lists holds rows.
		// Each list holds every row of its table, since the query objects carry no filters.
		if (!BusiUtil.isNullAll(glAsliprInfoErrors,glBusinessSituationErrors,glIncomeStatementErrors,glProfitsStatementErrors)){
			throw Exceptions.createException("ONLINE0320");
		}
	}
}

/*
 * On the last day of the year, sets the system parameter row's period number to "YM" and its
 * sequence number to "0", then saves it through the updateBySeqNo statement. On any other day it
 * returns without writing. The year-end test compares the run date with DateUtils.getYearLastDate
 * of that same date, for example a date in December matching the year's last day.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.dao.impl.GlAcctDao;
import com.dalnovex.accounting.engine.dao.impl.GlAcctHistDao;
import com.dalnovex.accounting.engine.dao.impl.GlAcctSumDao;
import com.dalnovex.accounting.engine.dao.impl.GlAcctSumHistDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import java.util.Date;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 修改系统参数表，清0为YM
 * 
 * 
 */
@Service("yearEndChangePeriodStep")
public class YearEndChangePeriodStep extends AbstractTStep {

	private static final Logger log = LoggerFactory.getLogger(YearEndChangePeriodStep.class);

	@Resource
	private GlSystemDao glSystemDao;
	@Resource
	private GlAcctDao glAcctDao;
	@Resource
	private GlAcctHistDao glAcctHistDao;
	@Resource
	private GlAcctSumDao glAcctSumDao;
	@Resource
	private GlAcctSumHistDao glAcctSumHistDao;

	public void exe(NormalStepContext batchContext) {
		// 查询系统表
		GlSystem glSystem = glSystemDao.getDate();
		// 系统日期
		Date runDate = glSystemDao.getDate().getRunDate();
		// runDate comes from a second getDate call, while periodNo and the update use the first
		// returned object.
		String periodNo = glSystem.getPeriodNo();

		// 判断是否是年末
		if (BusiUtil.isNotEquals(runDate, DateUtils.getYearLastDate(runDate))) {
			// Any day that is not the last day of the year leaves the system row unchanged.
			return;
		}

		// 修改期间参数
		glSystem.setPeriodNo("YM");
		glSystem.setSeqNo("0");
		glSystemDao.update("updateBySeqNo", glSystem);
	}

}

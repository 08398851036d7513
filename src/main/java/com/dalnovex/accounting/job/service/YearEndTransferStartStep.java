/*
 * At month end, checks that the year balance adjustment has been completed before the batch
 * carries on. It returns quietly when the run date is not the last day of the month, or when the
 * month's period record has account check-out flag "N". Otherwise it reads the adjustment status.
 * Any completeFlag other than "Y" makes it write "M" with the run date, timestamp and user "EOD",
 * then throw error SERVICE0012.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.dbmodel.GlPeriod;
import com.dalnovex.accounting.dbmodel.GlYearAdjStatus;
import com.dalnovex.accounting.engine.dao.impl.GlPeriodDao;
import com.dalnovex.accounting.engine.dao.impl.GlYearAdjStatusDao;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import java.util.Date;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 年末余额结转开始
 * 
 */
@Service("yearEndTransferStartStep")
public class YearEndTransferStartStep extends AbstractTStep {

	private static final Logger log = LoggerFactory.getLogger(YearEndTransferStartStep.class);

	@Resource
	private GlPeriodDao glPeriodDao;
	@Resource
	private GlYearAdjStatusDao glYearAdjStatusDao;
	@Resource
	private GlStor glStor;
	
	public void exe(NormalStepContext batchContext) {
		// 系统日期
		Date runDate = glStor.getGlSystem().getRunDate();
		// 查询本月最后一天
		Date lastMonthDate = DateUtils.getMonthLastDay(runDate);
		// if 非本月最后一天，直接返回
		if (BusiUtil.isNotEquals(runDate, lastMonthDate)) {
			return;
		}
		// 查询当月期间信息记录
		String month = String.valueOf(DateUtils.getMonth(runDate));
		// The period is looked up by the month number as a string, so a December run date queries
		// "12".
		GlPeriod glPeriod = glPeriodDao.getPeriod(month);
		// A missing period record counts as not checked out, so the step skips the status check.
		String accountCheckOut = "N";
		if (BusiUtil.isNotNull(glPeriod)) {
			// 期间对账标志
			accountCheckOut = glPeriod.getAccountCheckOut();
		}

		// if 未进行对账处理，直接返回
		if (BusiUtil.isEquals(accountCheckOut, "N")) {
			return;
		}
		
		// 查询年余额调整状态，未完成(Y)则置为进行中(M)并报错
		GlYearAdjStatus glYearAdjStatus = (GlYearAdjStatus) glYearAdjStatusDao.selectOne("selectOne");
		// A missing status record counts as incomplete and leads to the error path.
		String completeFlag = "N";
		if(BusiUtil.isNotNull(glYearAdjStatus)) {
			completeFlag = glYearAdjStatus.getCompleteFlag();
		}
		if(BusiUtil.isNotEquals(completeFlag, "Y")) {
			GlYearAdjStatus newStatus = new GlYearAdjStatus();
			newStatus.setCompleteFlag("M");
			newStatus.setLastChangeDate(runDate);
			newStatus.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
			newStatus.setUserId("EOD");
			
			// The status is rewritten to "M" before the exception, which then stops this step.
			glYearAdjStatusDao.update("update", newStatus);
			
			throw Exceptions.createException("SERVICE0012");
		}
	}

}

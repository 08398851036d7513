/*
 * On the last day of each month, resets the year balance adjustment status to incomplete. It
 * writes completeFlag "N", the run date as last change date, user "EOD" and the current timestamp
 * through the updateAdjStatus statement. On other days it returns without writing.
 * YearEndTransferStartStep treats any flag other than "Y" as not complete.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.engine.dao.impl.GlYearAdjStatusDao;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 年末余额结转结束
 * 修改年余额结转标志
 * 
 */
@Service("yearEndTransferEndStep")
public class YearEndTransferEndStep extends AbstractTStep {

	private static final Logger log = LoggerFactory.getLogger(YearEndTransferEndStep.class);

	@Resource
	private GlYearAdjStatusDao glYearAdjStatusDao;
	@Resource
	private GlSystemDao glSystemDao;
	
	public void exe(NormalStepContext batchContext) {
		// 系统日期
		GlSystem glSystem = glSystemDao.getDate();
		Date runDate = glSystem.getRunDate();
		// 查询本月最后一天
		Date lastMonthDate = DateUtils.getMonthLastDay(runDate);
		// 非本月最后一天，直接返回
		if (BusiUtil.isNotEquals(runDate, lastMonthDate)) {
			// Only the month-end run date, which equals DateUtils.getMonthLastDay of itself, goes
			// on to update the flag.
			return;
		}
		// 修改年余额调整标志
		Map<String, Object> param =  new HashMap<>();
		param.put("completeFlag", "N");
		param.put("lastChangeDate", runDate);
		param.put("userId", "EOD");
		// The timestamp is a formatted string with a six-digit fraction of a second, not a Date.
		param.put("tranTimestamp", DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
		glYearAdjStatusDao.update("updateAdjStatus", param);
	}

}

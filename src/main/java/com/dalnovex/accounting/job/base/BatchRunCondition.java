/*
 * Entry condition for a batch step. It returns true only on the last day of the run month, when
 * that month's period row exists and its accountCheckOut flag is "Y".
 */
package com.dalnovex.accounting.job.base;

import com.dalnovex.accounting.dbmodel.GlPeriod;
import com.dalnovex.accounting.engine.dao.impl.GlPeriodDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.comet.batch.model.RuntimeProperties;
import com.dalnovex.comet.batch.sonic.IEntryStepCondition;

import java.util.Date;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

/**
 * <p>
 * Description: 日终批量-判断作业执行条件类
 * <p>
 */
@Component
public class BatchRunCondition implements IEntryStepCondition {

	@Resource
	private GlPeriodDao glPeriodDao;

	@Resource
	private GlSystemDao glSystemDao;

	@Override
	public boolean isEntryStep(RuntimeProperties jobParam) {

		Date runDate = glSystemDao.getDate().getRunDate();
		// The numeric month as a string is the key for the period lookup below.
		String month = String.valueOf(DateUtils.getMonth(runDate));
		// 月末最后一天执行
		if(BusiUtil.isNotEquals(runDate,DateUtils.getMonthLastDay(runDate))) {
			return false;
		}
		// 期间和期间表的账务检查和出账标志
		GlPeriod glPeriod = glPeriodDao.getPeriod(month);
		// 期间存在且出账标志为Y时执行
		return BusiUtil.isNotNull(glPeriod) && BusiUtil.isEquals(glPeriod.getAccountCheckOut(), "Y");
	}
}

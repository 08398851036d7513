/*
 * Updates year-to-date aggregate balances on each GlAcct in a chunk by adding the actual balance
 * times the days elapsed since the last run, restarting the sum at a new year. Each account also
 * gets its year-to-date day count from GlStor, and the whole chunk is written in one batch update.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.dbmodel.GlAcct;
import com.dalnovex.accounting.engine.dao.impl.GlAcctDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.comet.batch.model.StepContext;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("updGlAcctAggStep")
public class UpdGlAcctAggStep extends BaseSegmentStep<GlAcct,GlAcct> {

	private static final Logger log = LoggerFactory.getLogger(UpdGlAcctAggStep.class);
	
	@Resource
	private GlAcctDao glAcctDao;
	/**系统信息处理*/
	@Resource
	private GlStor glStor;
	
	@Override
	public void writeChunk(StepContext batchContext, List<GlAcct> glAcctList) {
		if (BusiUtil.isNull(glAcctList)) {
			return;
		}
		// 系统当前日期
		Date runDate = glStor.getGlSystem().getRunDate();
		// 系统上次日期
		Date lastRunDate = glStor.getGlSystem().getLastRunDate();
		//系统本年第一天
		Date fistDate = DateUtils.getYearFirstDate(runDate);
		//当前日期与上次日期相差天数
		Long DiffDays = DateUtils.diffDays(runDate, lastRunDate);
		
		// Example: an actual balance of 1000 with 3 days between runs adds 3000 to the running
		// aggregate, while the restart branch stores just 3000. The restart applies when the run
		// date is the year's first day or the last run fell before it.
		BigDecimal diffDay = BigDecimal.valueOf(DiffDays);
		glAcctList.forEach(glAcct -> {
			//如果当前日期是本年第一天或本年首次运行
			if (BusiUtil.isEquals(fistDate, runDate) || lastRunDate.before(fistDate)) {
				//年累计积数=实际余额 * 差额天数 
				glAcct.setAggBalYtd(glAcct.getActualBal().multiply(diffDay));
			}else {
				//原有年累计积数 + 实际余额 * 差额天数 
				glAcct.setAggBalYtd(BusiUtil.nvl(glAcct.getAggBalYtd(), BigDecimal.ZERO)
						.add(glAcct.getActualBal().multiply(diffDay)));
			}
			//截至当前天数
			glAcct.setYtdDays(glStor.calcYtdDays(runDate));
		});
		
		glAcctDao.updateAddBatch(glAcctList);
	}

}

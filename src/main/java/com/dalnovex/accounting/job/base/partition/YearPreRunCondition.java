/*
 * Decides whether a batch step runs: it reads the system's next run date from GlSystemDao, passes
 * it through DateUtils.getLastDay, and enters the step only when the resulting date is 1 January.
 */
package com.dalnovex.accounting.job.base.partition;

import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.comet.batch.model.RuntimeProperties;
import com.dalnovex.comet.batch.sonic.IEntryStepCondition;

import java.util.Calendar;
import java.util.Date;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

@Component
public class YearPreRunCondition implements IEntryStepCondition {

	@Resource
	private GlSystemDao glSystemDao;
	
	@Override
	public boolean isEntryStep(RuntimeProperties runtimeProperties) {
		Date lastRunDate = glSystemDao.getDate().getNextRunDate();
		Date nextRunDate = DateUtils.getLastDay(lastRunDate);
		Calendar ca = Calendar.getInstance();    
		ca.setTime(nextRunDate);    
		int day = ca.get(Calendar.DATE);
		// Calendar months are zero-based, so January reads as 0 and needs the +1 before it is
		// compared with 1.
		int month = ca.get(Calendar.MONTH) + 1;    
		Boolean isMonthEnd = false;  
		// 仅在1月1日进入该步骤
		if(day == 1 && month == 1){
			isMonthEnd = true;  
		}else{
			isMonthEnd = false;
		}
		
		return isMonthEnd;
	}

}

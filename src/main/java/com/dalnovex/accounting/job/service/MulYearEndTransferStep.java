/*
 * Year-end batch step that, only when the run date equals the last date of its year, runs the
 * multi-book year-end transfer and then updates the multi-book general ledger accounts by calling
 * UpdMulGlAcctStep's exe with the same context. On any other date it logs and returns.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.accounting.yearend.api.MulYearEndTransfer;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import java.util.Date;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @ClassName: MulYearEndTransferStep
 * @Description: 调用多账套年终损益结转
 */

@Service("mulYearEndTransferStep")
public class MulYearEndTransferStep extends AbstractTStep {

	private static final Logger log = LoggerFactory.getLogger(MulYearEndTransferStep.class);

	private static final Logger logger = LoggerFactory.getLogger(MulYearEndTransferStep.class);
	
	/**
	 * Called directly as a bean, so the account update runs inside this step's exe call with this
	 * step's context.
	 */
	@Autowired
	private UpdMulGlAcctStep updMulGlAcctStep;
	
	@Resource
	private MulYearEndTransfer mulYearEndTransfer;
	
	@Resource
	private GlStor glStor;
	
	public void exe(NormalStepContext normalStepContext){
		if (logger.isInfoEnabled()){
			logger.info("mulYearEndTransferStep begin...");
		}
		//把当前跑批日期与年终日期比较，相同时才执行年终损益结转
		Date currentDate = glStor.getGlSystem().getRunDate();
		Date yearEndDate = DateUtils.getYearLastDate(currentDate);
		if(!BusiUtil.isEquals(currentDate,yearEndDate)){
			if (logger.isInfoEnabled()){
				logger.info("the runDate:{} is not the end of year,exit...", currentDate);
			}
			return;
		}
		// The account update is called only after execute() returns, and it is skipped along with
		// the transfer on dates that are not the year's end.
		mulYearEndTransfer.execute();
		//更新多账套总账
		updMulGlAcctStep.exe(normalStepContext);
	}
		
}

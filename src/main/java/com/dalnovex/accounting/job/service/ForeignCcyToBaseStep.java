/*
 * Batch step that delegates the whole foreign-currency-to-base transfer to the injected
 * IForeignCcyToBase service.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.function.api.IForeignCcyToBase;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 外币损益转本币批量步骤
 *
 */
@Service("foreignCcyToBaseStep")
public class ForeignCcyToBaseStep extends AbstractTStep{
	
	private static final Logger log = LoggerFactory.getLogger(ForeignCcyToBaseStep.class);

	@Resource
	private IForeignCcyToBase iforeignCcyToBase;
	
	/**
	 * The batch context is not read, and the service call takes no arguments.
	 */
	public void exe(NormalStepContext batchContext) {
		//执行外币损益转本币方法
		iforeignCcyToBase.foreignCcyToBase();
	}
}

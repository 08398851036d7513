/*
 * Runs as a batch step with no reading or chunking. Each execution calls the ledger balance check
 * once to compare general-ledger balances with product balances, and the step context is not used.
 */
package com.dalnovex.accounting.job.service.totalacctcheck;

import com.dalnovex.accounting.ledger.api.LedgerBalCheck;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service("checkLedgerBalAndProdBalStep")
public class CheckLedgerBalAndProdBalStep extends AbstractTStep {

	/**
	 * 总账余额校验服务
	 */
	 @Resource
	 private LedgerBalCheck ledgerBalCheck;
	
	@Override
	public void exe(NormalStepContext normalStepContext) {
		ledgerBalCheck.checkLedgerBalAndProdBal();
	}

}

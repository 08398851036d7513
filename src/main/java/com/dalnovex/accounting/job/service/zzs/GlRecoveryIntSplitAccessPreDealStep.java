/*
 * Batch step that runs the interest-split preprocessing in the tax pre-posting repository. It does
 * so only when the file check table returns rows for the selectByRecoveryEndFlag query; otherwise
 * it finishes without doing any work.
 */
package com.dalnovex.accounting.job.service.zzs;

import com.dalnovex.accounting.dbmodel.BsFileCheck;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDao;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.vat.repository.BsGlTaxPrePostRes;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 增值税回收利息拆分预处理Step
 */
@Service("glRecoveryIntSplitAccessPreDealStep")
public class GlRecoveryIntSplitAccessPreDealStep extends AbstractTStep {

	@Resource
	private BsGlTaxPrePostRes bsGlTaxPrePostRes;

	@Resource
	private BsFileCheckDao bsFileCheckDao;

	@Override
	public void exe(NormalStepContext normalStepContext){

		List<BsFileCheck> bsFileCheckList = bsFileCheckDao.selectList("selectByRecoveryEndFlag");
		// When BusiUtil.isNull accepts the query result, the step returns normally without calling
		// the preprocessing. A run with nothing to split is therefore not treated as an error.
		if(BusiUtil.isNull(bsFileCheckList)){
			return;
		}

		bsGlTaxPrePostRes.intSplitPreDeal();
	}
}

/*
 * Runs the internal flat-plate confirmation for each configured GlFlatPlateParam. For each
 * parameter it loads every GL account under the parameter's flat base GL code and passes the
 * parameter together with those accounts to InternalFlatPlateComfirmService. A parameter whose
 * account list is null or empty is skipped. If there are no parameters, the step does nothing.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.dbmodel.GlAcct;
import com.dalnovex.accounting.dbmodel.GlFlatPlateParam;
import com.dalnovex.accounting.foreign.exchange.api.InternalFlatPlateComfirmService;
import com.dalnovex.accounting.ledger.repository.GlAcctRepository;
import com.dalnovex.accounting.param.repository.GlFlatPlateParamRespository;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("internalFlatPlateComfirmStep")
public class InternalFlatPlateComfirmStep extends AbstractTStep {
	private static final Logger log = LoggerFactory.getLogger(InternalFlatPlateComfirmStep.class);// 日志打印
	@Resource
	private GlFlatPlateParamRespository glFlatPlateParamRespository;
	@Resource
	private GlAcctRepository glAcctRepository;
	@Resource
	private InternalFlatPlateComfirmService internalFlatPlateComfirmService;

	public void exe(NormalStepContext batchContext) {
		List<GlFlatPlateParam> glFlatPlateParams = glFlatPlateParamRespository.getGlFlatPlateParamList();
		if (BusiUtil.isNull(glFlatPlateParams)) {
			return;
		}
		for (GlFlatPlateParam glFlatPlateParam : glFlatPlateParams) {
			// Accounts are fetched separately for each parameter, keyed by its flat base GL code,
			// so parameters that share a code each trigger their own lookup and their own service
			// call.
			List<GlAcct> glAcctList = glAcctRepository.getGlAcctAllByCode(glFlatPlateParam.getFlatBaseGlCode());
			if (BusiUtil.isNull(glAcctList)) {
				continue;
			}
			internalFlatPlateComfirmService.flatPlateComfirm(glFlatPlateParam, glAcctList);
		}

	}

}

/*
 * Pushes a job message showing the ledger system's previous, current and next run dates, read from
 * the GlSystem held by GlStor, to the running step through RunningStepContextUtil.
 */
package com.dalnovex.accounting.job.base;

import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.comet.batch.model.NormalStepContext;
import com.dalnovex.comet.batch.model.StepContext;
import com.dalnovex.comet.batch.util.RunningStepContextUtil;
import com.dalnovex.comet.commons.utils.DateUtil;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.stereotype.Service;

@Component
@Service
public class PushRunDatetoSonicComponent {
	private static final Logger log = LoggerFactory.getLogger(PushRunDatetoSonicComponent.class);

	@Resource
	private GlStor glStor;

	/**
	 * The context is cast to StepContext because pushJobMessage takes that type; each date is
	 * formatted with DateUtil.formatDate.
	 */
	public void exec(NormalStepContext normalStepContext){
		GlSystem glSystem = glStor.getGlSystem();

		RunningStepContextUtil.pushJobMessage((StepContext) normalStepContext
				, "大总账系统上一日期:["
						+ "    "
						+ DateUtil.formatDate(glSystem.getLastRunDate())
						+ "]"
						+ "\n当前日期:["
						+ DateUtil.formatDate(glSystem.getRunDate())
						+ "]:"
						+ "\n下一日期["
						+ DateUtil.formatDate(glSystem.getNextRunDate()), "");
	}
}

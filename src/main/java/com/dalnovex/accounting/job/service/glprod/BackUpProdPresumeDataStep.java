/*
 * Backs up presumed product balances by converting every row returned for an empty
 * GlProdBalPresume filter into a history-presume row. Each row is stamped with the run date as
 * backup date and the current microsecond timestamp. All rows are inserted in one batch, and
 * unlike the plain balance backup, this step does not update the system record.
 */
package com.dalnovex.accounting.job.service.glprod;

import com.dalnovex.accounting.convert.GlProdBalPresumeToGlProdBalHistPresumeConvert;
import com.dalnovex.accounting.dbmodel.GlProdBalHistPresume;
import com.dalnovex.accounting.dbmodel.GlProdBalPresume;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.dao.impl.GlProdBalHistPresumeDao;
import com.dalnovex.accounting.engine.dao.impl.GlProdBalPresumeDao;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("backUpProdPresumeDataStep")
public class BackUpProdPresumeDataStep extends AbstractTStep {

	private static final Logger log = LoggerFactory.getLogger(BackUpProdPresumeDataStep.class);

	@Resource
	private GlStor glStor;

	@Resource
	private GlProdBalPresumeDao glProdBalPresumeDao;

	@Resource
	private GlProdBalHistPresumeDao glProdBalHistPresumeDao;

	@Override
	public void exe(NormalStepContext normalStepContext) {
		GlSystem glSystem = glStor.getGlSystem();
		List<GlProdBalHistPresume> glProdBalHistList = new ArrayList<>();
		List<GlProdBalPresume> glProdBalList = glProdBalPresumeDao.selectList(new GlProdBalPresume());
		for (GlProdBalPresume glProdBal : glProdBalList) {
			GlProdBalHistPresume glProdBalHist = GlProdBalPresumeToGlProdBalHistPresumeConvert.INSTANCE.to(glProdBal);
			// A new index id is drawn from the history-presume sequence only when the converted
			// row has none, so an id carried over by the converter is kept.
			if(BusiUtil.isNull(glProdBalHist.getGlIndexId())) {
				glProdBalHist.setGlIndexId(GlSequences.getGlProdBalHistPresumeSeq());
			}
			glProdBalHist.setBackupDate(glSystem.getRunDate());
			// The timestamp is taken separately for each row, so rows in one run can carry
			// different times.
			glProdBalHist.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
			glProdBalHistList.add(glProdBalHist);
		}
		// The insert is skipped when there were no presumed balance rows.
		if (BusiUtil.isNotNull(glProdBalHistList)) {
			glProdBalHistPresumeDao.insertAddBatch(glProdBalHistList);
		}
	}
}

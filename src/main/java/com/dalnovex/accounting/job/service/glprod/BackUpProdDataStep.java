/*
 * Backs up product balances by converting each GL product balance row into a history row. Each
 * history row is stamped with the system run date as backup date and the current microsecond
 * timestamp. The rows are inserted in one batch, and then the GL system record from GlStor is
 * written back through GlSystemDao.
 */
package com.dalnovex.accounting.job.service.glprod;

import com.dalnovex.accounting.convert.GlProdBalToGlProdBalHistConvert;
import com.dalnovex.accounting.dbmodel.GlProdBal;
import com.dalnovex.accounting.dbmodel.GlProdBalHist;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.dao.impl.GlProdBalDao;
import com.dalnovex.accounting.engine.dao.impl.GlProdBalHistDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("backUpProdDataStep")
public class BackUpProdDataStep extends AbstractTStep {

	private static final Logger log = LoggerFactory.getLogger(BackUpProdDataStep.class);

	private static final String GLPRODBALHIST = "com.dalnovex.accounting" + ".model.BackupProdDataStep.GlProdBal";

	@Resource
	private GlProdBalDao glProdBalDao;

	@Resource
	private GlProdBalHistDao glProdBalHistDao;

	@Resource
	private GlSystemDao glSystemDao;

	@Resource
	private GlStor glStor;


	@Override
	public void exe(NormalStepContext normalStepContext) {
		GlSystem glSystem = glStor.getGlSystem();
		Map<String, Object> param = new HashMap<>(1);
		param.put("runDate", glSystem.getRunDate());
		List<GlProdBalHist> glProdBalHistList = new ArrayList<>();
		// The filter passed to selectList is a freshly constructed GlProdBal with no fields set by
		// this code.
		List<GlProdBal> glProdBalList = glProdBalDao.selectList(new GlProdBal());
		for (GlProdBal glProdBal : glProdBalList) {
			// The shared converter instance maps the balance fields, and the backup date and
			// timestamp are then set on the result.
			GlProdBalHist glProdBalHist = GlProdBalToGlProdBalHistConvert.INSTANCE.to(glProdBal);
			glProdBalHist.setBackupDate(glSystem.getRunDate());
			glProdBalHist.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
			glProdBalHistList.add(glProdBalHist);
		}
		// When there are no balance rows, the batch insert is skipped.
		if (BusiUtil.isNotNull(glProdBalHistList)) {
			glProdBalHistDao.insertAddBatch(glProdBalHistList);
		}
		// The system record is updated even when nothing was backed up, using the same object read
		// from GlStor at the start.
		glSystemDao.update(glSystem);
	}
}

/*
 * Runs the general end-of-day file check: it queries file-check rows for a date derived from the
 * ledger's next run date and filters them by type and flags. EOD_FIVE_CATEGORY rows stay only when
 * their ok flag is "Y" and end flag is not "I". The four subject-amount types are dropped, since
 * the before-check and after-check steps handle them. Other types stay unless both their import
 * flag and end flag are "N". No rows left sets the file-error flag to "N"; any left commits "Y"
 * separately and throws SERVICE0034 listing them.
 */
package com.dalnovex.accounting.job.service.eodfile;

import com.dalnovex.accounting.dbmodel.BsFileCheck;
import com.dalnovex.accounting.dbmodel.GlErrorTranHist;
import com.dalnovex.accounting.dict.AcMqDict;
import com.dalnovex.accounting.dict.AcPostMqDict;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDao;
import com.dalnovex.accounting.engine.dao.impl.GlErrorPostHistDao;
import com.dalnovex.accounting.engine.dao.impl.GlErrorTranHistDao;
import com.dalnovex.accounting.engine.dao.impl.GlProdAcctBalErrorDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;
import com.dalnovex.comet.cache.util.RedisUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

/**
 * EOD 事中
 */
@Service("batchFileStatusCheckStep")
public class BatchFileStatusCheckStep extends AbstractTStep {
	private static final Logger log = LoggerFactory.getLogger(BatchFileStatusCheckStep.class);

	@Resource
	private BsFileCheckDao bsFileCheckdao;

	@Resource
	private GlErrorTranHistDao glErrorTranHistDao;

	@Resource
	private GlErrorPostHistDao glErrorPostHistDao;

	@Resource
	private RedisUtil redisUtil;

	@Resource
	private GlProdAcctBalErrorDao glProdAcctBalErrorDao;

	@Resource
	private GlSystemDao glSystemDao;

	@Resource
	private GlStor glStor;

	@Resource
	private PlatformTransactionManager transactionManager;

	@Override
	public void exe(NormalStepContext batchContext) {
		Date nextRunDate = glStor.getGlSystem().getNextRunDate();
		// The checked date is computed from the next run date through DateUtils.getLastDay rather
		// than read directly from the system record.
		Date runDate = DateUtils.getLastDay(nextRunDate);
		GlErrorTranHist glErrorTranHistInp = new GlErrorTranHist();
		glErrorTranHistInp.setTranDate(runDate);

		BsFileCheck bsFileCheckParam = new BsFileCheck();
		bsFileCheckParam.setTranDate(runDate);
		bsFileCheckParam.setEndFlag("I");
		List<BsFileCheck> bsFileChecks = bsFileCheckdao.selectList("selectBatchFileCheck", bsFileCheckParam);
		// The guard keeps removeIf from being called on a null result; a null list then reaches
		// the empty check below unchanged.
		if (bsFileChecks != null) {
			bsFileChecks = skipFiveCategory(bsFileChecks);
			// A row is removed only when both flags are non-null and both equal "N", e.g. import
			// "N" with end "N" is removed, while import "N" with end "Y", or a null end flag, is
			// kept.
			bsFileChecks.removeIf(bsFileCheck -> BusiUtil.isNotNullAll(bsFileCheck.getImportFileFlag(), bsFileCheck.getEndFlag()) && BusiUtil.isEquals(bsFileCheck.getImportFileFlag(), "N") && BusiUtil.isEquals(bsFileCheck.getEndFlag(), "N"));
		}
		if (BusiUtil.isNull(bsFileChecks)) {
			// 没有需要检查的文件
			glSystemDao.updateFileError("N");
			return;
		}
		StringBuilder erroSourceModuleDesc=new StringBuilder();
		for(BsFileCheck fileCheck : bsFileChecks){
			erroSourceModuleDesc.append(fileCheck.getSystemId());
			erroSourceModuleDesc.append("的");
			erroSourceModuleDesc.append(fileCheck.getFileType());
			erroSourceModuleDesc.append(";");
		}
		// REQUIRES_NEW commits the "Y" flag apart from any outer transaction, so the exception
		// thrown below cannot roll it back through that transaction.
		TransactionDefinition definition = new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
		TransactionStatus transactionStatus = transactionManager.getTransaction(definition);
		try {
			glSystemDao.updateFileError("Y");
			transactionManager.commit(transactionStatus);
		} catch (Exception e) {
			// Rollback runs only if the commit did not finish, which avoids a second error masking
			// the first.
			if (!transactionStatus.isCompleted()) {
				transactionManager.rollback(transactionStatus);
			}
			throw e;
		}
		// Reached only after the flag is committed, so any file left after filtering fails the
		// step.
		throw Exceptions.createException("SERVICE0034", erroSourceModuleDesc.toString());
		
	}

	/**
	 * Deletes five Redis keys, three from AcMqDict and two from AcPostMqDict, with one del call
	 * per key.
	 */
	private void clearRedis() {
		redisUtil.del(new String[] { AcMqDict.MQ_RB.getKey() });
		redisUtil.del(new String[] { AcMqDict.MQ_AC.getKey() });
		redisUtil.del(new String[] { AcMqDict.MQ_REVAL.getKey() });
		redisUtil.del(new String[] { AcPostMqDict.MQ_AC.getKey() });
		redisUtil.del(new String[] { AcPostMqDict.MQ_OT.getKey() });
	}

	/**
	 * Returns the same reference for null or empty input; otherwise it builds a new list, which
	 * the caller's removeIf then edits.
	 */
	private List<BsFileCheck> skipFiveCategory(List<BsFileCheck> bsFileChecks) {
		if (Objects.isNull(bsFileChecks) || bsFileChecks.size() == 0) {
			return bsFileChecks;
		}
		List<BsFileCheck> bsFileCheckList = new ArrayList<>();
		for (BsFileCheck bsFileCheck : bsFileChecks) {
			String fileType = bsFileCheck.getFileType();
			if ("EOD_FIVE_CATEGORY".equals(fileType)) {
				// EOD_FIVE_CATEGORY 仅在成功标志为Y且结束标志不为I时保留
				String okFlag = bsFileCheck.getOkFlag();
				String endFlag = bsFileCheck.getEndFlag();
				// For example, okFlag "Y" with endFlag "N" is kept, but okFlag "Y" with endFlag
				// "I", or okFlag "N", is dropped.
				if ("Y".equals(okFlag) && !"I".equals(endFlag)) {
					bsFileCheckList.add(bsFileCheck);
				}
				continue;
			}
			//跳过这四类文件的检查
			if ("SUBJECT_AMOUNT_TAX".equals(fileType) ||
					"SUBJECT_AMOUNT_TAX_SUM".equals(fileType) ||
					"SUBJECT_AMOUNT_AFTER".equals(fileType) ||
					"SUBJECT_AMOUNT_AFTER_SUM".equals(fileType)) {
				// These four types are dropped here because the before-check and after-check steps
				// filter for them on their own.
				continue;
			}
			bsFileCheckList.add(bsFileCheck);
		}

		return bsFileCheckList;
	}

}

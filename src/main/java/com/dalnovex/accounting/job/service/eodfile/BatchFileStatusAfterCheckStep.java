/*
 * Runs an end-of-day batch step that reads file-check rows for the ledger's current run date and
 * keeps only the SUBJECT_AMOUNT_AFTER and SUBJECT_AMOUNT_AFTER_SUM types. If none of those remain,
 * it sets the file-error flag to "N", clears that day's error records and returns normally. If any
 * remain, it commits the flag "Y" in a separate transaction and then throws SERVICE0034, so the
 * step fails with a list of the offending systems and file types.
 */
package com.dalnovex.accounting.job.service.eodfile;

import com.dalnovex.accounting.dbmodel.BsFileCheck;
import com.dalnovex.accounting.dbmodel.GlErrorPostHist;
import com.dalnovex.accounting.dbmodel.GlErrorTranHist;
import com.dalnovex.accounting.dbmodel.GlProdAcctBalError;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDao;
import com.dalnovex.accounting.engine.dao.impl.GlErrorPostHistDao;
import com.dalnovex.accounting.engine.dao.impl.GlErrorTranHistDao;
import com.dalnovex.accounting.engine.dao.impl.GlProdAcctBalErrorDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BusiUtil;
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
 * EOD 事后
 */
@Service("batchFileStatusAfterCheckStep")
public class BatchFileStatusAfterCheckStep extends AbstractTStep {
	private static final Logger log = LoggerFactory.getLogger(BatchFileStatusAfterCheckStep.class);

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
		// The run date is read once and used both as the query parameter and as the key of every
		// delete below, so the clean-up targets exactly the day that was checked.
		Date runDate = glStor.getGlSystem().getRunDate();
		GlErrorTranHist glErrorTranHistInp = new GlErrorTranHist();
		glErrorTranHistInp.setTranDate(runDate);
		List<GlErrorTranHist> glErrorTranHist= new ArrayList<>();
		BsFileCheck bsFileCheck = new BsFileCheck();
		bsFileCheck.setTranDate(runDate);
		// The run date and end flag "I" are passed as the parameter record of the
		// selectBatchFileCheck query.
		bsFileCheck.setEndFlag("I");
		List<BsFileCheck> bsFileChecks = bsFileCheckdao.selectList("selectBatchFileCheck", bsFileCheck);

		// A null or empty result passes through unchanged; otherwise a new list is built, e.g.
		// rows of types SUBJECT_AMOUNT_TAX and SUBJECT_AMOUNT_AFTER leave only the second.
		bsFileChecks = skipFiveCategory(bsFileChecks);
		if (BusiUtil.isNull(bsFileChecks)) {
			// 没有需要检查的文件
			glSystemDao.updateFileError("N");
			GlErrorPostHist glErrorPostHist = new GlErrorPostHist();
			glErrorPostHist.setPostDate(runDate);
			// These three deletes run in whatever transaction surrounds the step, not in the
			// separate one opened further down.
			glErrorPostHistDao.delete("delete",glErrorPostHist);
			GlErrorTranHist glErrorTranHist1 = new GlErrorTranHist();
			glErrorTranHist1.setTranDate(runDate);
			glErrorTranHistDao.delete("delete",glErrorTranHist1);
			GlProdAcctBalError glProdAcctBalError = new GlProdAcctBalError();
			glProdAcctBalError.setLastChangeDate(runDate);
			glProdAcctBalErrorDao.delete(glProdAcctBalError);
			return;
		}
		//有结束文件标志且处理文件失败
		StringBuilder erroSourceModuleDesc = new StringBuilder();
		// Each row adds "systemId的fileType;", e.g. rows from systems A and B give
		// "A的SUBJECT_AMOUNT_AFTER;B的SUBJECT_AMOUNT_AFTER_SUM;".
		for (BsFileCheck fileCheck : bsFileChecks) {
			erroSourceModuleDesc.append(fileCheck.getSystemId());
			erroSourceModuleDesc.append("的");
			erroSourceModuleDesc.append(fileCheck.getFileType());
			erroSourceModuleDesc.append(";");
		}
		// REQUIRES_NEW suspends any outer transaction, so the "Y" flag is committed on its own;
		// inside an outer transaction, a rollback triggered by the exception thrown below could
		// undo it.
		TransactionDefinition definition = new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_REQUIRES_NEW);

		TransactionStatus transactionStatus = transactionManager.getTransaction(definition);
		try {
			glSystemDao.updateFileError("Y");
			transactionManager.commit(transactionStatus);
		} catch (Exception e) {
			// Rollback is attempted only if commit did not complete, since rolling back a
			// completed transaction raises a Spring error that would hide the original exception
			// rethrown here.
			if (!transactionStatus.isCompleted()) {
				transactionManager.rollback(transactionStatus);
			}
			throw e;
		}
		// Reached only after a successful commit, so whenever a qualifying file remains the step
		// ends in this exception after the flag is stored.
		throw Exceptions.createException("SERVICE0034", erroSourceModuleDesc.toString());
	}

	/**
	 * Despite its name, this keeps only the two after-types and drops every other row; it returns
	 * the same reference for null or empty input.
	 */
	private List<BsFileCheck> skipFiveCategory(List<BsFileCheck> bsFileChecks) {
		if (Objects.isNull(bsFileChecks) || bsFileChecks.size() == 0) {
			return bsFileChecks;
		}
		List<BsFileCheck> bsFileCheckList = new ArrayList<>();
		for (BsFileCheck bsFileCheck : bsFileChecks) {
			String fileType = bsFileCheck.getFileType();
			if (!"SUBJECT_AMOUNT_AFTER".equals(fileType) && !"SUBJECT_AMOUNT_AFTER_SUM".equals(fileType)) {
				continue;
			}
			bsFileCheckList.add(bsFileCheck);
		}

		return bsFileCheckList;
	}

}

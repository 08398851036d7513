/*
 * Runs a batch step like the after-check, but for file types SUBJECT_AMOUNT_TAX and
 * SUBJECT_AMOUNT_TAX_SUM on the ledger's run date. If no such rows remain, it only sets the
 * file-error flag to "N" and returns, with no clean-up of error records. If any remain, it commits
 * the flag "Y" in its own transaction and throws SERVICE0034 listing each system and file type,
 * failing the step.
 */
package com.dalnovex.accounting.job.service.eodfile;

import com.dalnovex.accounting.dbmodel.BsFileCheck;
import com.dalnovex.accounting.dbmodel.GlErrorTranHist;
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
 * EOD 事前
 */
@Service("batchFileStatusBeforeCheckStep")
public class BatchFileStatusBeforeCheckStep extends AbstractTStep {
	private static final Logger log = LoggerFactory.getLogger(BatchFileStatusBeforeCheckStep.class);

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
		Date runDate = glStor.getGlSystem().getRunDate();
		GlErrorTranHist glErrorTranHistInp = new GlErrorTranHist();
		glErrorTranHistInp.setTranDate(runDate);
		List<GlErrorTranHist> glErrorTranHist= new ArrayList<>();
		BsFileCheck bsFileCheck = new BsFileCheck();
		bsFileCheck.setTranDate(runDate);
		bsFileCheck.setEndFlag("I");
		// The parameter record carries the run date and end flag "I"; how they filter is up to the
		// selectBatchFileCheck query.
		List<BsFileCheck> bsFileChecks = bsFileCheckdao.selectList("selectBatchFileCheck", bsFileCheck);

		// The result is reassigned because, for non-empty input, the filter returns a new list
		// rather than editing the queried one.
		bsFileChecks = skipFiveCategory(bsFileChecks);
		if (BusiUtil.isNull(bsFileChecks)) {
			// 没有需要检查的文件
			glSystemDao.updateFileError("N");
			return;
		}
		//有结束文件标志且处理文件失败
		StringBuilder erroSourceModuleDesc = new StringBuilder();
		// The message is built before the transaction so that it is ready for the exception once
		// the flag is committed.
		for (BsFileCheck fileCheck : bsFileChecks) {
			erroSourceModuleDesc.append(fileCheck.getSystemId());
			erroSourceModuleDesc.append("的");
			erroSourceModuleDesc.append(fileCheck.getFileType());
			erroSourceModuleDesc.append(";");
		}
		// A new, independent transaction is used so the "Y" flag stays committed even if the
		// caller's transaction is rolled back because of the exception below.
		TransactionDefinition definition = new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
		TransactionStatus transactionStatus = transactionManager.getTransaction(definition);
		try {
			glSystemDao.updateFileError("Y");
			transactionManager.commit(transactionStatus);
		} catch (Exception e) {
			// Commit may fail after completing the transaction, so rollback runs only when it is
			// still open; the original exception is then rethrown unchanged.
			if (!transactionStatus.isCompleted()) {
				transactionManager.rollback(transactionStatus);
			}
			throw e;
		}
		// Thrown after every successful commit, so the step never ends normally once a tax-type
		// file is left.
		throw Exceptions.createException("SERVICE0034", erroSourceModuleDesc.toString());
	}

	/**
	 * 仅保留文件查询结果中SUBJECT_AMOUNT_TAX和SUBJECT_AMOUNT_TAX_SUM类型的文件检查项
	 */
	private List<BsFileCheck> skipFiveCategory(List<BsFileCheck> bsFileChecks) {
		// Null and empty input are returned as the same reference.
		if (Objects.isNull(bsFileChecks) || bsFileChecks.size() == 0) {
			return bsFileChecks;
		}
		List<BsFileCheck> bsFileCheckList = new ArrayList<>();
		for (BsFileCheck bsFileCheck : bsFileChecks) {
			String fileType = bsFileCheck.getFileType();
			if (!"SUBJECT_AMOUNT_TAX".equals(fileType) && !"SUBJECT_AMOUNT_TAX_SUM".equals(fileType)) {
				continue;
			}
			bsFileCheckList.add(bsFileCheck);
		}
		return bsFileCheckList;
	}

}

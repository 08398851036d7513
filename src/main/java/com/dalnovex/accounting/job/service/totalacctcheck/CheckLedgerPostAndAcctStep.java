/*
 * Compares each account-level balance row that the segment framework passes to writeChunk against
 * the ledger posting balance with the same key, and records each mismatch in the total-check
 * table. A matching balance produces nothing. A missing posting balance, or one that differs,
 * inserts a check row flagged N. After the step, afterStep marks the sending subsystem's
 * total-check record for the last run date as checked. It relies on the framework putting systemId
 * in the post-step context.
 */
package com.dalnovex.accounting.job.service.totalacctcheck;

import com.dalnovex.accounting.dbmodel.GlLedgerAcctBal;
import com.dalnovex.accounting.dbmodel.GlLedgerPostBal;
import com.dalnovex.accounting.dbmodel.GlLedgerTotalCheck;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dbmodel.GlTotalCheck;
import com.dalnovex.accounting.engine.dao.impl.GlLedgerPostBalDao;
import com.dalnovex.accounting.engine.dao.impl.GlLedgerTotalCheckDao;
import com.dalnovex.accounting.engine.dao.impl.GlTotalCheckDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.comet.batch.model.PostPositionContext;
import com.dalnovex.comet.batch.model.StepContext;

import java.math.BigDecimal;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 检测总账余额分段开账是否一致作业
 */
@Service("checkLedgerPostAndAcctStep")
public class CheckLedgerPostAndAcctStep extends BaseSegmentStep<GlLedgerAcctBal, GlLedgerAcctBal> {

	private static final Logger log = LoggerFactory.getLogger(CheckLedgerPostAndAcctStep.class);
	
	@Resource
	private GlStor glStor;

	@Resource
	private GlLedgerPostBalDao glLedgerPostBalDao;

	@Resource
	private GlLedgerTotalCheckDao glLedgerTotalCheckDao;

	@Resource
	private GlTotalCheckDao glTotalCheckDao;

	@Override
	public void writeChunk(StepContext batchContext, List<GlLedgerAcctBal> glLedgerAcctBal) {
		for (GlLedgerAcctBal ledgerAcctBal : glLedgerAcctBal) {
			GlLedgerPostBal glLedgerPostBal = new GlLedgerPostBal();
			glLedgerPostBal.setAcctInternalKey(ledgerAcctBal.getAcctInternalKey());
			glLedgerPostBal.setAmtType(ledgerAcctBal.getAmtType());
			glLedgerPostBal.setBranch(ledgerAcctBal.getBranch());
			glLedgerPostBal.setBusiProd(ledgerAcctBal.getBusiProd());
			glLedgerPostBal.setCcy(ledgerAcctBal.getCcy());
			glLedgerPostBal.setGlCode(ledgerAcctBal.getGlCode());
			glLedgerPostBal.setSystemId(ledgerAcctBal.getSystemId());
			// The lookup key is the seven fields copied above, and a null result means the ledger
			// holds no posting balance for this account key.
			GlLedgerPostBal theGlLedgerPostBal = (GlLedgerPostBal) glLedgerPostBalDao
					.selectOne("selectByPrimaryKey", glLedgerPostBal);

			GlLedgerTotalCheck glLedgerTotalCheck = new GlLedgerTotalCheck();
			glLedgerTotalCheck.setAcctInternalKey(ledgerAcctBal.getAcctInternalKey());
			glLedgerTotalCheck.setAmtType(ledgerAcctBal.getAmtType());
			glLedgerTotalCheck.setBranch(ledgerAcctBal.getBranch());
			glLedgerTotalCheck.setBusiProd(ledgerAcctBal.getBusiProd());
			glLedgerTotalCheck.setCcy(ledgerAcctBal.getCcy());
			glLedgerTotalCheck.setGlCode(ledgerAcctBal.getGlCode());
			glLedgerTotalCheck.setSystemId(ledgerAcctBal.getSystemId());
			glLedgerTotalCheck.setCheckDate(ledgerAcctBal.getTranDate());
			glLedgerTotalCheck.setAccountingStatus(ledgerAcctBal.getAccountingStatus());
			glLedgerTotalCheck.setBaseAcctNo(ledgerAcctBal.getBaseAcctNo());
			
			// Balances are compared with compareTo, so 100.0 and 100.00 count as equal and the row
			// is skipped by continue.
			if (BusiUtil.isNotNull(theGlLedgerPostBal)) {
				if (theGlLedgerPostBal.getBalance().compareTo(ledgerAcctBal.getBalance()) == 0) {
					continue;
				}
				glLedgerTotalCheck.setEqualFlag("N");
				glLedgerTotalCheck.setAcctBalance(ledgerAcctBal.getBalance());
				glLedgerTotalCheck.setGlBalance(theGlLedgerPostBal.getBalance());
				// The difference is taken on absolute values: a ledger balance of -150 against an
				// account balance of 100 gives 150 - 100 = 50.
				BigDecimal diffAmount = (theGlLedgerPostBal.getBalance().abs())
						.subtract(ledgerAcctBal.getBalance().abs());
				glLedgerTotalCheck.setDiffAmount(diffAmount);
				glLedgerTotalCheckDao.insert(glLedgerTotalCheck);
			} else {
				glLedgerTotalCheck.setCheckDate(ledgerAcctBal.getTranDate());
				glLedgerTotalCheck.setEqualFlag("N");
				glLedgerTotalCheck.setAcctBalance(ledgerAcctBal.getBalance());
				// With no posting balance, the ledger side counts as zero and the difference is
				// the negated account balance without absolute values, so an account balance of
				// 100 gives -100.
				glLedgerTotalCheck.setGlBalance(BigDecimal.ZERO);
				glLedgerTotalCheck.setDiffAmount(ledgerAcctBal.getBalance().negate());
				glLedgerTotalCheckDao.insert(glLedgerTotalCheck);
			}
		}
		
	}

	/**
	 * Runs once after the step rather than per chunk, and sets checkFlag Y on the rows that
	 * updateByAcctcheck matches for this systemId and the last run date of the cached system
	 * record.
	 */
	@Override
	public void afterStep(PostPositionContext postPositionContext) {
		// 按子系统编号更新对账标志
		String systemId = (String)postPositionContext.getParam("systemId");
		GlSystem glSystem = glStor.getGlSystem();
		GlTotalCheck glTotalCheck = new GlTotalCheck();
		glTotalCheck.setSendSystem(systemId);
		glTotalCheck.setRunDate(glSystem.getLastRunDate());
		glTotalCheck.setCheckFlag("Y");
		glTotalCheckDao.update("updateByAcctcheck", glTotalCheck);
	}

}

/*
 * Turns one ledger posting into a signed balance-detail row for the total-account check.
 * groupGledgerPostBal reads the current run date and signs the amount by debit or credit. It
 * inserts a detail row only when the posting's product type has account balance flag Y.
 */
package com.dalnovex.accounting.job.service.totalacctcheck;

import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.dbmodel.GlLedgerPostBalDetail;
import com.dalnovex.accounting.engine.dao.impl.GlLedgerPostBalDetailDao;
import com.dalnovex.accounting.engine.dao.impl.GlProdTypeDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;

import java.math.BigDecimal;
import java.util.Date;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 
 * 分类汇总总账余额明细流水
 *
 */
@Service
public class GroupGledgerPostBalDetailByPost {

	private static final Logger logger = LoggerFactory.getLogger(GroupGledgerPostBalDetailByPost.class);

	@Resource
	private GlLedgerPostBalDetailDao glLedgerPostBalDetailDao;

	@Resource
	private GlProdTypeDao glProdTypeDao;

	@Resource
	private GlSystemDao glSystemDao;

	/**
	 * 分类汇总总账余额明细流水方法
	 * @param bsGlPost
	 * @param taskRunId
	 */
	public void groupGledgerPostBal(BsGlPost bsGlPost, String taskRunId) {
		logger.info("groupGledgerPostBal begin...");

		Date runDate = glSystemDao.getDate().getRunDate();
		BigDecimal amount = BigDecimal.ZERO;
		// 1，计算金额（借方为正，贷方为负）
		if (BusiUtil.isEquals(bsGlPost.getCrDrInd(), "D")) {
			// Only D keeps the sign; any other indicator, null included, negates, so a credit of
			// 100 is stored as -100.
			amount = bsGlPost.getAmount();
		} else {
			amount = bsGlPost.getAmount().negate();
		}

		// 仅当产品类型的账户余额标志为Y时登记明细
		logger.debug("bsGlPost.prodType:{}", bsGlPost.getProdType());
		// Postings without a product type produce no row, and only debug logging records them.
		if (BusiUtil.isNotNull(bsGlPost.getProdType())) {
			boolean acctBalanceFlag = "Y".equals(glProdTypeDao.getAcctBalanceFlag(bsGlPost.getProdType()));
			logger.debug("acctBalanceFlag : {}", acctBalanceFlag);
			if (acctBalanceFlag) {
				// 2,组装数据
				GlLedgerPostBalDetail glLedgerPostBalDetail = new GlLedgerPostBalDetail();
				glLedgerPostBalDetail.setAcctInternalKey(bsGlPost.getAcctInternalKey());
				glLedgerPostBalDetail.setTaskRunId(taskRunId);
				// The source branch becomes the detail branch, and the posting's branch becomes
				// the accounting branch.
				glLedgerPostBalDetail.setBranch(bsGlPost.getSourceBranch());
				glLedgerPostBalDetail.setAccountingBranch(bsGlPost.getBranch());
				glLedgerPostBalDetail.setBusiProd(bsGlPost.getBusiProd());
				glLedgerPostBalDetail.setCcy(bsGlPost.getCcy());
				glLedgerPostBalDetail.setGlCode(bsGlPost.getGlCode());
				glLedgerPostBalDetail.setAmtType(bsGlPost.getAmtType());
				glLedgerPostBalDetail.setSystemId(bsGlPost.getSystemId());
				// Uses the system run date read at the start, not a date taken from the posting.
				glLedgerPostBalDetail.setTranDate(runDate);
				glLedgerPostBalDetail.setBaseAcctNo(bsGlPost.getBaseAcctNo());
				glLedgerPostBalDetail.setAmount(amount);
				glLedgerPostBalDetail.setStatus("O");
				glLedgerPostBalDetail.setAccountingStatus(bsGlPost.getAccountingStatus());
				// 3，插入数据库数据
				glLedgerPostBalDetail.setIndexId(GlSequences.getGlLedgerPostBalDetailIndex());
				this.glLedgerPostBalDetailDao.insert(glLedgerPostBalDetail);
			}
		}
	}
}

/*
 * Backs up general-ledger account balance rows into the balance history table, one segment of a
 * segmented batch at a time. For each segment, beforeSegment runs first: it loads step parameters,
 * then passes the segment bounds and backup date to deleteBeforeSegment so earlier backup rows are
 * cleared before new ones are written. writeChunk turns each chunk of balance rows into history
 * rows. It fills in prior closing balances from history backed up on an earlier date and the run
 * date's debit and credit totals from posting-group history, then inserts the whole chunk in one
 * batch.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.convert.GlAcctSumToGlAcctSumHistConvert;
import com.dalnovex.accounting.dbmodel.GlAcctSum;
import com.dalnovex.accounting.dbmodel.GlAcctSumHist;
import com.dalnovex.accounting.dbmodel.GlPostGroupSumHist;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dict.AcCommonEnum;
import com.dalnovex.accounting.dict.DataDict;
import com.dalnovex.accounting.engine.dao.impl.GlAcctSumHistDao;
import com.dalnovex.accounting.engine.dao.impl.GlPostGroupSumHistDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.job.base.StepInit;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.comet.batch.model.StepContext;
import com.dalnovex.comet.commons.utils.BusiUtil;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 备份分行/产品余额信息
 * 
 */
@Service("yearEndBackGlAcctSumStep")
public class YearEndBackGlAcctSumStep extends BaseSegmentStep<GlAcctSum, GlAcctSum> {

	private static final Logger log = LoggerFactory.getLogger(YearEndBackGlAcctSumStep.class);

	@Resource
	private GlAcctSumHistDao glAcctSumHistDao;

	@Resource
	private StepInit stepInit;

	@Resource
	private GlPostGroupSumHistDao glPostGroupSumHistDao;

	@Override
	public void beforeSegment(StepContext stepContext) {
		// Bounds of the key range this segment covers; they reach the delete as cometStart and
		// cometEnd.
		Comparable end = stepContext.getSegment().getSegmentEnd();
		Comparable start = stepContext.getSegment().getSegmentStart();

		// 获取参数信息
		stepInit.init(stepContext);
		// 获取当前系统参数
		Map<String, Object> map = new HashMap<String, Object>();
		// backupDate is copied from the entry keyed by DataDict.runDate, so it is null unless
		// getSegmentCondMap supplied that key.
		getSegmentCondMap(stepContext, map);
		map.put("cometStart", start);
		map.put("cometEnd", end);
		map.put("backupDate", map.get(DataDict.runDate.toString()));
		map.put("periodNo", map.get("periodNo"));
		// 先删除备份数据
		glAcctSumHistDao.deleteBeforeSegment(map);
	}

	public void writeChunk(StepContext batchContext, List<GlAcctSum> poList) {
		// branch is the data-location node id, and it scopes the history lookup below.
		GlSystem glSystem = (GlSystem) batchContext.getParam(AcCommonEnum.SYSTEM.getCode());
		String branch = batchContext.getDataLocation().getNodeId();

		// 系统日期
		Date runDate = glSystem.getRunDate();
		// 期间
		String periodNo = glSystem.getPeriodNo();

		// 上一期日期
		Date lastRunDate = DateUtils.getLastDay(runDate);

		// 上一期期间
		String lastPeriodNo = "M" + DateUtils.getMonth(lastRunDate);

		
		// 查询上期余额
		GlAcctSumHist queryAcctSumHist = new GlAcctSumHist();
		// The earlier backup is found by date DateUtils.getLastDay(runDate) and by a period label
		// of "M" followed by that date's month, so a month value of 11 gives "M11".
		queryAcctSumHist.setBranch(branch);
		queryAcctSumHist.setBackupDate(lastRunDate);
		queryAcctSumHist.setPeriodNo(lastPeriodNo);
		List<GlAcctSumHist> glAcctSumHists = glAcctSumHistDao.selectList(queryAcctSumHist);
		// Maps.uniqueIndex throws if two history rows share an internal key. The index gives each
		// balance row a constant-time lookup instead of a query per row.
		Map<Long, GlAcctSumHist> glAcctSumHistMap = Maps.uniqueIndex(glAcctSumHists,
				hist -> hist.getInternalKey());

		List<GlAcctSumHist> glAcctSumHistList = new ArrayList<GlAcctSumHist>();
		for (GlAcctSum po : poList) {
			// 总账分户余额表历史表
			GlAcctSumHist glAcctSumHist = GlAcctSumToGlAcctSumHistConvert.INSTANCE.to(po);

			// Prior balances stay zero when no earlier history row exists for this internal key.
			BigDecimal lastActualBal = BigDecimal.ZERO;
			BigDecimal lastDrActualBal = BigDecimal.ZERO;
			BigDecimal lastCrActualBal = BigDecimal.ZERO;
			// 对照上期取得上期余额
			GlAcctSumHist acctSumHist = glAcctSumHistMap.get(po.getInternalKey());
			if (BusiUtil.isNotNull(acctSumHist)) {
				lastActualBal = acctSumHist.getActualBal();
				lastDrActualBal = acctSumHist.getDrActualBal();
				lastCrActualBal = acctSumHist.getCrActualBal();
			}
			// 上期期末余额
			glAcctSumHist.setLastActualBal(lastActualBal);
			// 上期期末借方余额
			glAcctSumHist.setLastDrActualBal(lastDrActualBal);
			// 上期期末贷方余额
			glAcctSumHist.setLastCrActualBal(lastCrActualBal);

			// The account's dimension fields identify its posting-group history, and startDate
			// equals endDate so the debit and credit totals cover the run date only.
			Map<String, Object> queryParam = new HashMap<String, Object>();
			queryParam.put("branch", po.getBranch());
			queryParam.put("glCode", po.getGlCode());
			queryParam.put("ccy", po.getCcy());
			queryParam.put("groupClient", po.getGroupClient());
			queryParam.put("systemId", po.getSystemId());
			queryParam.put("clientNo", po.getClientNo());
			queryParam.put("profitCenter", po.getProfitCenter());
			queryParam.put("seqNo", po.getSeqNo());
			queryParam.put("company", po.getCompany());
			queryParam.put("startDate", runDate);
			queryParam.put("endDate", runDate);
			GlPostGroupSumHist glPostGroupSumHist = (GlPostGroupSumHist) glPostGroupSumHistDao
					.selectOne("queryCrDrAmt", queryParam);
			// With no posting-group row, both totals are set to zero rather than left as copied by
			// the converter.
			if (BusiUtil.isNotNull(glPostGroupSumHist)) {
				// 期间内贷方发生额
				glAcctSumHist.setCrTranAmt(glPostGroupSumHist.getCrTranAmt());
				// 期间内借方发生额
				glAcctSumHist.setDrTranAmt(glPostGroupSumHist.getDrTranAmt());

			} else {
				// 期间内记录汇总历史表某条记录对应期间的贷方金额合计
				glAcctSumHist.setCrTranAmt(BigDecimal.ZERO);
				// 期间内借方发生额
				glAcctSumHist.setDrTranAmt(BigDecimal.ZERO);
			}
			// 备份日期
			glAcctSumHist.setBackupDate(runDate);
			// 期间号
			glAcctSumHist.setPeriodNo(periodNo);

			// backupDate and periodNo are overwritten after conversion, so every row in the batch
			// carries the current run date and period.
			glAcctSumHistList.add(glAcctSumHist);
		}

		// 录入备份数据
		glAcctSumHistDao.insertAddBatch(glAcctSumHistList);

	}


}

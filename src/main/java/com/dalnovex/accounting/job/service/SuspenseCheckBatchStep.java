/*
 * Builds suspense-check records for one business day, or an inclusive range of days, from postings
 * on the GL codes named by the SUCHECK rule across every accounting branch. For each day,
 * createOneDay reads posting rows from either the current or the history tables and merges both
 * posting types into BsGlPost rows. It nets them with sumAmountMain by branch, currency, GL code,
 * system and source type. Each netted row becomes a GlCheckPostDetail with its own sequence
 * number, and the first row seen for a branch also writes one GlCheckAcct for that branch and day.
 * The batch entry point runs a single day, derived from the next business date, against the
 * current tables.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.convert.GlPostToBsGLPostConvert;
import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.dbmodel.GlCheckAcct;
import com.dalnovex.accounting.dbmodel.GlCheckAcctRule;
import com.dalnovex.accounting.dbmodel.GlCheckPostDetail;
import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.dbmodel.GlPost;
import com.dalnovex.accounting.engine.dao.impl.BsGlPostDao;
import com.dalnovex.accounting.engine.dao.impl.BsGlPostHistDao;
import com.dalnovex.accounting.engine.dao.impl.GlCheckAcctDao;
import com.dalnovex.accounting.engine.dao.impl.GlCheckAcctRuleDao;
import com.dalnovex.accounting.engine.dao.impl.GlCheckPostDetailDao;
import com.dalnovex.accounting.engine.dao.impl.GlPostDao;
import com.dalnovex.accounting.engine.dao.impl.GlPostHistDao;
import com.dalnovex.accounting.fm.api.BranchService;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("suspenseCheckBatchStep")
public class SuspenseCheckBatchStep extends AbstractTStep {

	private static final Logger log = LoggerFactory.getLogger(SuspenseCheckBatchStep.class);

	/**
	 * 借贷标志 D：借
	 */
	private static final String CR_DR_IND = "D";

	/**
	 * 敞口检查编号
	 */
	private static final String SUCHECK = "SUCHECK";

	@Resource
	private GlStor glStor;

	@Resource
	private GlCheckAcctRuleDao glCheckAcctRuleDao;

	@Resource
	private GlCheckPostDetailDao glCheckPostDetailDao;

	@Resource
	private GlCheckAcctDao glCheckAcctDao;

	@Resource
	private BsGlPostDao bsGlPostDao;

	@Resource
	private BsGlPostHistDao bsGlPostHistDao;

	@Resource
	private GlPostHistDao glPostHistDao;

	@Resource
	private GlPostDao glPostDao;

	@Resource
	private BranchService branchService;

	@Override
	public void exe(NormalStepContext batchContext) {
		// 当前业务日期
		Date runDate = glStor.getGlSystem().getRunDate();
		// 下一个业务日期
		Date nextRunDate = glStor.getGlSystem().getNextRunDate();
		// 下一个业务日期的前一天
		Date lastNextRunDate = DateUtils.getLastDay(nextRunDate);

		// A null endDate makes amongDay process exactly one day, and false reads the current
		// tables, not the history ones.
		amongDay(lastNextRunDate,null,false);
	}

	// 只补一天 就endDate传为Null
	public void amongDay(Date beginDate, Date endDate,boolean isHist){
		// Counts the extra days after beginDate; with a null endDate it stays 0, so the loop below
		// runs once.
		long days = 0;
		if (endDate !=null ){
			//比较beginDate和endDate相差的天数
			days = DateUtils.diffDays(endDate, beginDate);
		}

		Date currentDate = (Date) beginDate.clone();
		//for循环中每次改变currentDate,然后进行比较
		for(int i = 0; i <= days; i++){
			createOneDay(currentDate,isHist); //每次改变了一天
			currentDate = DateUtils.addDays(currentDate, 1);
		}
	}

	/**
	 * Runs the whole check for one date, with isHist choosing the history DAOs over the current
	 * ones for both posting types. It returns without writing anything when the SUCHECK rule is
	 * missing, no accounting branch is found, or no posting exists for the date.
	 */
	public void createOneDay(Date runDate,boolean isHist){
		/** 查询敞口检查编号规则 */
		Map<String, String> checkMap = new HashMap<>();
		checkMap.put("checkNo", SUCHECK);
		// The rule's glCode holds a comma-separated list of GL codes, and its checkNo and
		// checkKind are copied to each GlCheckAcct header.
		GlCheckAcctRule glCheckAcctRule = glCheckAcctRuleDao.selectOne("selectOne", checkMap);
		if (BusiUtil.isNull(glCheckAcctRule)) {
			return;
		}
		/** 拆分科目号 */
		String[] glCodeArray = glCheckAcctRule.getGlCode().split(",");
		// Each code is wrapped in a GlPost that carries only glCode, to serve as a filter item in
		// the query parameters; pieces are used exactly as split, without trimming.
		List<GlPost> glCodeList = new ArrayList<>();
		for (String s : glCodeArray) {
			GlPost glPost = new GlPost();
			glPost.setGlCode(s);
			glCodeList.add(glPost);
		}

		/** 查询出所有核算机构 */
		GlFmBranch glFmBranch = new GlFmBranch();
		//只按照核算机构查询
		glFmBranch.setAccountingBranchFlag("Y");
		// Only branches flagged as accounting branches take part, and the same param map feeds
		// both posting queries below.
		List<GlFmBranch> fmBranchList = branchService.list(glFmBranch);
		if (BusiUtil.isNull(fmBranchList)) {
			return;
		}

		/** 根据机构,科目号 查询出分录数据 */
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("branchList", fmBranchList);
		param.put("glCodeList", glCodeList);
		param.put("runDate", runDate);
		List<BsGlPost> bsGlPostList;

		// Both queries use the same branch, code and date filter; only the table family changes
		// with isHist.
		if (isHist) {
			bsGlPostList = bsGlPostHistDao.selectByBranchGlCode(param);
		} else {
			bsGlPostList = bsGlPostDao.selectByBranchGlCode(param);
		}

		List<GlPost> glPostList;
		if (isHist) {
			glPostList = glPostHistDao.selectByBranchGlCode(param);
		} else {
			glPostList = glPostDao.selectByBranchGlCode(param);
		}

		// GlPost rows are converted to BsGlPost and appended so that both posting sources are
		// netted together in one list.
		bsGlPostList.addAll(GlPostToBsGLPostConvert.INSTANCE.to(glPostList));

		// Checked after merging, so the day is skipped only when both sources are empty.
		if (BusiUtil.isNull(bsGlPostList)) {
			log.error("suspenseCheckBatchStep.batchGlPostList为空，跳出该节点。");
			return;
		}

		// From here each row is one netted total per branch, currency, code, system and source
		// type, not a single posting.
		bsGlPostList = sumAmountMain(bsGlPostList);

		if (BusiUtil.isNotNull(bsGlPostList)) {
			// Used only as a set of branches that already have a GlCheckAcct for this date, so
			// each branch gets one header however many detail rows it has.
			Map<String, String> checkMap1 = new HashMap<>();
			for (BsGlPost bsGlPost : bsGlPostList) {
				// 获取序列流水
				String seqNo = String.valueOf(GlSequences.getCheckAcctSeq());
				// 生成明细
				createGlCheckPostDetail(bsGlPost, runDate, seqNo);
				// The detail has already been written with a fresh sequence number; this check
				// limits only the header, per branch.
				String key = bsGlPost.getBranch();
				if (checkMap1.containsKey(key)) {
					continue;
				}
				checkMap1.put(key, key);
				// 生成总账
				createGlCheckAcct(bsGlPost, glCheckAcctRule, runDate);
			}
		}
	}

	/**
	 * @param bsGlPost
	 * @param runDate
	 */
	private void createGlCheckAcct(BsGlPost bsGlPost, GlCheckAcctRule glCheckAcctRule, Date runDate) {
		// The header ties a branch and date to the rule's check number and kind; amounts stay on
		// the detail rows.
		GlCheckAcct glCheckAcct = new GlCheckAcct();
		glCheckAcct.setBranch(bsGlPost.getBranch());
		glCheckAcct.setCheckNo(glCheckAcctRule.getCheckNo());
		glCheckAcct.setTranDate(runDate);
		glCheckAcct.setCheckKind(glCheckAcctRule.getCheckKind());
		glCheckAcctDao.insert(glCheckAcct);
	}

	/**
	 * @param bsGlPost
	 * @param runDate
	 * @param seqNo
	 */
	private void createGlCheckPostDetail(BsGlPost bsGlPost, Date runDate, String seqNo) {
		// Each detail keeps one side only: the netted amount goes to drAmount when the indicator
		// is "D" and to crAmount for any other value, including null.
		GlCheckPostDetail glCheckPostDetail = new GlCheckPostDetail();
		glCheckPostDetail.setSeqNo(seqNo);
		glCheckPostDetail.setBranch(bsGlPost.getBranch());
		glCheckPostDetail.setCcy(bsGlPost.getCcy());
		glCheckPostDetail.setGlCode(bsGlPost.getGlCode());
		glCheckPostDetail.setSystemId(bsGlPost.getSystemId());
		glCheckPostDetail.setSourceType(bsGlPost.getSourceType());
		glCheckPostDetail.setReference(bsGlPost.getReference());
		// Fixed to SUCHECK, the same number used to look up the rule.
		glCheckPostDetail.setCheckNo(SUCHECK);
		glCheckPostDetail.setTranDate(runDate);
		if (BusiUtil.isEquals(bsGlPost.getCrDrInd(), CR_DR_IND)) {
			glCheckPostDetail.setDrAmount(bsGlPost.getAmount());
		} else {
			glCheckPostDetail.setCrAmount(bsGlPost.getAmount());
		}
		glCheckPostDetailDao.insert(glCheckPostDetail);
	}

	/**
	 * 对主账户汇总
	 * 
	 * @param bsGlPostList 批处理分录集合
	 * @return List
	 */
	public List<BsGlPost> sumAmountMain(List<BsGlPost> bsGlPostList) {

		// Maps each group key to the first row seen for it; later rows are folded into that same
		// object, so input rows are changed in place and the result reuses them.
		Map<String, BsGlPost> batchGlPostMap = new HashMap<>();

		for (BsGlPost bsGlPost : bsGlPostList) {

			// Fields are joined with no separator. The debit/credit indicator is not part of the
			// key, so debits and credits are netted under the first row's reference, the indicator
			// following the side that remains.
			String key = bsGlPost.getBranch() + bsGlPost.getCcy() + bsGlPost.getGlCode() + bsGlPost.getSystemId()
					+ bsGlPost.getSourceType();

			// A key not yet present stores the current row as the running total for its group.
			if (!BusiUtil.isNotNull(batchGlPostMap.get(key))) {
				batchGlPostMap.put(key, bsGlPost);
			} else {
				BsGlPost bsGlPosts = batchGlPostMap.get(key);
				// Same side adds; the opposite side subtracts and, if the total drops below zero,
				// flips to the later row's side. Example: D 100 then C 150 gives 100 - 150 = -50,
				// stored as C 50; D 100 then C 100 gives 0, kept as D.
				if (BusiUtil.isEquals(bsGlPosts.getCrDrInd(), bsGlPost.getCrDrInd())) {
					bsGlPosts.setAmount(bsGlPosts.getAmount().add(bsGlPost.getAmount()));
				} else {
					bsGlPosts.setAmount(bsGlPosts.getAmount().subtract(bsGlPost.getAmount()));
					if (bsGlPosts.getAmount().signum() < 0) {
						bsGlPosts.setAmount(bsGlPosts.getAmount().negate());
						bsGlPosts.setCrDrInd(bsGlPost.getCrDrInd());
					}
				}
			}
		}

		List<BsGlPost> bsGlPosts = new ArrayList<>();
		// Result order follows the HashMap, not the input order, and groups that net to zero are
		// kept.
		batchGlPostMap.forEach((key, detail) -> bsGlPosts.add(detail));
		return bsGlPosts;

	}

}

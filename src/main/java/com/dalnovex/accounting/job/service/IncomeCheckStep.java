package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.dbmodel.GlCheckAcct;
import com.dalnovex.accounting.dbmodel.GlCheckAcctRule;
import com.dalnovex.accounting.dbmodel.GlCheckPostDetail;
import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.dbmodel.GlPost;
import com.dalnovex.accounting.dbmodel.GlSubject;
import com.dalnovex.accounting.engine.dao.impl.GlCheckAcctDao;
import com.dalnovex.accounting.engine.dao.impl.GlCheckAcctRuleDao;
import com.dalnovex.accounting.engine.dao.impl.GlCheckPostDetailDao;
import com.dalnovex.accounting.engine.dao.impl.GlPostDao;
import com.dalnovex.accounting.engine.dao.impl.GlPostHistDao;
import com.dalnovex.accounting.engine.dao.impl.GlSubjectDao;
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
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("incomeCheckStep")
public class IncomeCheckStep extends AbstractTStep {
	private static final Logger log = LoggerFactory.getLogger(IncomeCheckStep.class);// 日志打印

	/** 借贷标识 */
	private static final String CR_DR_IND = "D";
	/** 核对码 */
	private static final String INCHECK = "INCHECK";
	/** 本期损益E */
	private static final String BSPL_TYPE_E = "E";
	/** 本期损益I */
	private static final String BSPL_TYPE_I = "I";
	/** 双向余额A */
	private static final String BALANCE_WAY_ALL = "A";
	/** 单向余额C */
	private static final String BALANCE_WAY_C = "C";
	/** 单向余额D */
	private static final String BALANCE_WAY_D = "D";

	@Resource
	private GlStor glStor;
	@Resource
	private GlPostDao glPostDao;
	@Resource
	private GlCheckAcctRuleDao glCheckAcctRuleDao;
	@Resource
	private GlCheckPostDetailDao glCheckPostDetailDao;
	@Resource
	private GlCheckAcctDao glCheckAcctDao;
	@Resource
	private GlSubjectDao acsubjectDao;
	@Resource
	private GlPostHistDao glPostHistDao;
	@Resource
	private BranchService branchService;

	/**
	 * 任务处理
	 * 
	 * @Description : 任务处理
	 */
	public void exe(NormalStepContext batchContext) {
		Date runDate = glStor.getGlSystem().getRunDate();// 当前日期
		Date nextRunDate = glStor.getGlSystem().getNextRunDate();// 下一日期
		// Passing a null end date makes amongDay process exactly this one date, reading postings
		// from the live table (isHist false).
		Date lastNextRunDate = DateUtils.getLastDay(nextRunDate);// 日终日期任务开始前一天
		amongDay(lastNextRunDate, null, false);
	}

	/**
	 * 日间日终生成流水
	 * 
	 * @Description : 日间日终生成流水
	 * @param startDate
	 *            开始日期
	 * @param endDate
	 *            结束日期
	 * @param isHist
	 *            是否历史表和流水表做差集
	 */
	public void amongDay(Date startDate, Date endDate, boolean isHist) {
		// 获取区间天数
		long days;
		// Both ends of the loop range are included. If diffDays returns 2 for a three-day span,
		// dates 0, 1 and 2 are processed. A null endDate gives 0 and so one date. A negative
		// result runs no date at all.
		if (endDate != null) {
			days = DateUtils.diffDays(endDate, startDate);
		} else {
			days = 0;
		}
		// The loop works on a clone and reassigns currentDate, so the caller's startDate object is
		// never the one passed to createOneDay or addDays.
		Date currentDate = (Date) startDate.clone();
		// 逐日生成核对数据
		for (int i = 0; i <= days; i++) {
			createOneDay(currentDate, isHist);
			currentDate = DateUtils.addDays(currentDate, 1);
		}
	}

	/**
     * .用作核对/解核的产生下一日要用到的数据
	 * 
     * @Description : 用作核对/解核的产生下一日要用到的数据
	 * @param runDate
	 *            系统参数日期
	 * @param isHist
	 *            是否从历史表产生核对解核信息
	 */
	public void createOneDay(Date runDate, boolean isHist) {
		// 根据checkNo获取核算(核对)规则
		Map checkMap = new HashMap<>();
		checkMap.put("checkNo", INCHECK);
		// Without an INCHECK rule the day produces no rows. The rule supplies the branch
		// hierarchy, checkNo and checkKind used further down.
		GlCheckAcctRule glCheckAcctRule = (GlCheckAcctRule) glCheckAcctRuleDao.selectOne("selectOne", checkMap);
		if (BusiUtil.isNull(glCheckAcctRule)) {
			return;
		}
		// 会计科目取本期损益(E\I)的科目，且不等于双向余额(A)
		List<GlSubject> glSubjectList = acsubjectDao.selectAll();
		glSubjectList = glSubjectList.stream()
				.filter(e -> BusiUtil.isIn(e.getBsplType(), BSPL_TYPE_E, BSPL_TYPE_I)
						&& BusiUtil.isNotEquals(e.getBalanceWay(), BALANCE_WAY_ALL))
				.collect(Collectors.toList());
		// 根据会计科目提取对应当日账表数据
		List<GlPost> glCodeList = new ArrayList<GlPost>();
		if (BusiUtil.isNull(glSubjectList)) {
			return;
		}
		// Each subject code is wrapped in a GlPost that carries only glCode, because the
		// selectByBranchGlCode query takes a list of postings as its code filter.
		for (GlSubject asj : glSubjectList) {
			GlPost glPost = new GlPost();
			glPost.setGlCode(asj.getSubjectCode());
			glCodeList.add(glPost);
		}

		// 查询获取账务机构表对应数据(根据设定核算焦点级别)
		GlFmBranch glFmBranch = new GlFmBranch();
		glFmBranch.setHierarchy(glCheckAcctRule.getHierarchy());
		List<GlFmBranch> fmBranchList = branchService.list(glFmBranch);
		Map param = new HashMap<>();
		param.put("branchList", fmBranchList);
		param.put("glCodeList", glCodeList);
		param.put("runDate", runDate);
		List<GlPost> glPostList = null;
		// The same parameter map goes to either the history DAO or the live posting DAO. Only the
		// source table differs.
		if (isHist) {
			glPostList = glPostHistDao.selectByBranchGlCode(param);
		} else {
			glPostList = glPostDao.selectList("selectByBranchGlCode", param);
		}

		if (BusiUtil.isNull(glPostList)) {
			return;
		}

		// 比对根据借贷标识，整合出定方与余额方科目借贷关系 返回 借方/贷方的信息
		List<GlPost> glPostListAll = analysisGlPost(glSubjectList, glPostList);

		// 去除重复数据
		glPostListAll = glPostListAll.stream().distinct().collect(Collectors.toList());
		// Tracks the branches that already have a summary. The detail row is written before this
		// check, so every posting gets a detail, while only the first posting of each branch
		// creates a GlCheckAcct.
		Map map = new HashMap<>();
		if (BusiUtil.isNotNull(glPostListAll)) {
			for (GlPost glPost : glPostListAll) {
				String key = glPost.getBranch();
				// Each detail row gets a fresh check-account sequence value.
				String seqNo = String.valueOf(GlSequences.getCheckAcctSeq());
				// 任务启动日产生明细
				createGlCheckPostDetail(glPost, runDate, seqNo);
				if (map.containsKey(key)) {
					continue;
				}
				map.put(key, key);
				// 任务启动日产生汇总
				createGlCheckAcct(glPost, glCheckAcctRule, runDate);
			}
		}

	}

	/**
	 * 根据比对根据借贷标识，整合出定方与余额方科目借贷关系 返回 借方/贷方的信息
	 * 
	 * @Description :根据比对根据借贷标识，整合出定方与余额方科目借贷关系 返回 借方/贷方的信息
	 * @param glSubjectList
	 *            会计科目明细
	 * @param glPostList
	 *            账务信息
	 */
	private List<GlPost> analysisGlPost(List<GlSubject> glSubjectList, List<GlPost> glPostList) {
		// For a subject whose balance way is C, the debit ("D") postings of that code are
		// collected. Any other balance way collects the credit ("C") postings. For example, if
		// subject X is C-way and has postings D 100 and C 50, only D 100 is kept. Credits come
		// first in the result, then debits.
		List<GlPost> glPostListC = new ArrayList<GlPost>();
		List<GlPost> glPostListD = new ArrayList<GlPost>();
		List<GlPost> glPostListAll = new ArrayList<GlPost>();
		for (GlPost gpTemp : glPostList) {
			for (GlSubject asTemp : glSubjectList) {
				if (BusiUtil.isEquals(asTemp.getSubjectCode(), gpTemp.getGlCode())) {
					if (BusiUtil.isEquals(asTemp.getBalanceWay(), BALANCE_WAY_C)) {
						glPostListD.addAll(glPostList.stream()
								.filter(e -> BusiUtil.isEquals(e.getCrDrInd(), CR_DR_IND)
										&& BusiUtil.isEquals(e.getGlCode(), gpTemp.getGlCode()))
								.collect(Collectors.toList()));
					} else {
						glPostListC.addAll(glPostList.stream()
								.filter(e -> BusiUtil.isEquals(e.getCrDrInd(), BALANCE_WAY_C)
										&& BusiUtil.isEquals(e.getGlCode(), gpTemp.getGlCode()))
								.collect(Collectors.toList()));
					}

				}
			}
		}

		glPostListAll.addAll(glPostListC);
		glPostListAll.addAll(glPostListD);
		return glPostListAll;
	}

	/**
	 * 任务启动日产生汇总
	 * 
	 * @Description:任务启动日产生汇总
	 * @param glPost
	 *            账务信息
	 * @param glCheckAcctRule
	 *            核对(核算)(核对规则)
	 * @param runDate
	 *            系统参数日期
	 */
	private void createGlCheckAcct(GlPost glPost, GlCheckAcctRule glCheckAcctRule, Date runDate) {
		// The summary row carries only the branch, the date and the rule's checkNo and checkKind.
		// No amounts are summed here.
		GlCheckAcct glCheckAcct = new GlCheckAcct();
		glCheckAcct.setBranch(glPost.getBranch());
		glCheckAcct.setTranDate(runDate);
		glCheckAcct.setCheckNo(glCheckAcctRule.getCheckNo());
		glCheckAcct.setCheckKind(glCheckAcctRule.getCheckKind());
		glCheckAcctDao.insert(glCheckAcct);
	}

	/**
	 * 任务启动日产生明细
	 * 
	 * @Description:任务启动日产生明细
	 * @param glPost
	 *            账务信息
	 * @param runDate
	 *            系统参数日期
	 * @param seqNo
	 *            序号
	 */
	private void createGlCheckPostDetail(GlPost glPost, Date runDate, String seqNo) {
		GlCheckPostDetail glCheckPostDetail = new GlCheckPostDetail();
		glCheckPostDetail.setSeqNo(seqNo);
		glCheckPostDetail.setBranch(glPost.getBranch());
		glCheckPostDetail.setCcy(glPost.getCcy());
		glCheckPostDetail.setGlCode(glPost.getGlCode());
		glCheckPostDetail.setSystemId(glPost.getSystemId());
		glCheckPostDetail.setCheckNo(INCHECK);
		glCheckPostDetail.setSourceType(glPost.getSourceType());
		glCheckPostDetail.setReference(glPost.getReference());
		glCheckPostDetail.setTranDate(runDate);
		// A "D" indicator puts the amount in drAmount. Any other value, null included, puts it in
		// crAmount, so each detail row has only one of the two amounts set.
		if (BusiUtil.isEquals(glPost.getCrDrInd(), CR_DR_IND)) {
			glCheckPostDetail.setDrAmount(glPost.getAmount());
		} else {
			glCheckPostDetail.setCrAmount(glPost.getAmount());
		}
		glCheckPostDetailDao.insert(glCheckPostDetail);
	}
}

/*
 * Runs the end-of-day foreign currency revaluation for every currency control row whose next
 * revaluation date equals the system run date. A due row with calculate type "O" goes through the
 * per-account path. That path reverses the previous unreversed settlement detail and posts the gap
 * between the revalued foreign balance and the matching CNY account. Any other row goes through
 * the summary path, which reverses the previous revaluation detail and posts the net revalued
 * total per control branch, system ID and group client. exe owns the post and detail lists and
 * passes them down by reference, so all of them are written only after every row is handled and
 * its dates are shifted. The revaluation methods read the row's last and next revaluation dates,
 * so they must run before exe moves those dates.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.common.GlExchangeRateCommon;
import com.dalnovex.accounting.common.GlIndexCommon;
import com.dalnovex.accounting.dbmodel.GlAcct;
import com.dalnovex.accounting.dbmodel.GlBusiParam;
import com.dalnovex.accounting.dbmodel.GlCcyCtrlAcctTbl;
import com.dalnovex.accounting.dbmodel.GlExchangeSettlementDetail;
import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.dbmodel.GlForeignCalculateDetail;
import com.dalnovex.accounting.dbmodel.GlForeignRevalueDetail;
import com.dalnovex.accounting.dbmodel.GlPost;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.dao.impl.GlAcctDao;
import com.dalnovex.accounting.engine.dao.impl.GlCcyCtrlAcctTblDao;
import com.dalnovex.accounting.engine.dao.impl.GlCurrencySeqnoDefDao;
import com.dalnovex.accounting.engine.dao.impl.GlExchangeSettlementDetailDao;
import com.dalnovex.accounting.engine.dao.impl.GlForeignCalculateDetailDao;
import com.dalnovex.accounting.engine.dao.impl.GlForeignRevalueDetailDao;
import com.dalnovex.accounting.engine.dao.impl.GlPostDao;
import com.dalnovex.accounting.fm.api.BranchService;
import com.dalnovex.accounting.fm.dao.GlFmBranchDao;
import com.dalnovex.accounting.fm.model.FmFreqDayModel;
import com.dalnovex.accounting.fm.service.FmFreqHolidayStor;
import com.dalnovex.accounting.foreign.exchange.api.FlatPlateBranchService;
import com.dalnovex.accounting.foreign.exchange.dao.GlBusiParamDao;
import com.dalnovex.accounting.foreign.exchange.dao.GlFlatPlateParamDao;
import com.dalnovex.accounting.foreign.exchange.enums.FlatTypeEnum;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;
import com.dalnovex.comet.commons.utils.BeanUtil;

import java.math.BigDecimal;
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

/**
 * exe overrides the AbstractTStep entry point; the other public methods are helpers it drives.
 */
@Service("genReValueStep")
public class GenReValueStep extends AbstractTStep {
	private static final Logger log = LoggerFactory.getLogger(GenReValueStep.class);

	@Resource
	private GlCcyCtrlAcctTblDao glCcyCtrlAcctTblDao;
	@Resource
	private GlAcctDao glAcctDao;
	/**
	 * Per-account revaluation records: queried for the previous unreversed result, flagged by
	 * updateIsReversal and batch-inserted at the end of exe.
	 */
	@Resource
	private GlExchangeSettlementDetailDao glExchangeSettlementDetailDao;
	/**
	 * Gives the per-currency sequence number that finds the CNY counterpart account and is set as
	 * seqNo on legs booked to the control GL code.
	 */
	@Resource
	private GlCurrencySeqnoDefDao glCurrencySeqnoDefDao;
	@Resource
	private GlExchangeRateCommon glExchangeRateCommon;
	/**
	 * Summary revaluation records: read back as the previous result to reverse, flagged by
	 * updateIsReversal and batch-inserted at the end of exe.
	 */
	@Resource
	private GlForeignRevalueDetailDao glForeignRevalueDetailDao;
	@Resource
	private GlPostDao glPostDao;
	@Resource
	private GlForeignCalculateDetailDao glForeignCalculateDetailDao;
	@Resource
	private FmFreqHolidayStor fmFreqHolidayStor;
	@Resource
	private GlStor glStor;

	@Resource
	private GlIndexCommon glIndexCommon;
	/**
	 * Business parameters whose flat type and second flat type decide which branches the
	 * per-account path covers.
	 */
	@Resource
	private GlBusiParamDao glBusiParamDao;
	@Resource
	private GlFlatPlateParamDao glFlatPlateParamDao;
	@Resource
	private BranchService branchService;
	@Resource
	private FlatPlateBranchService flatPlateBranchService;
	@Resource
	private GlFmBranchDao glFmBranchDao;

	@Override
	public void exe(NormalStepContext batchContext) {
		GlSystem glSystem = glStor.getGlSystem();
		// Accumulators shared with the revaluation methods, which append to them; nothing reaches
		// the database until the inserts at the end.
		List<GlPost> glPostList = new ArrayList<>();
		List<GlExchangeSettlementDetail> glExchangeSettlementDetails = new ArrayList<>();
		List<GlForeignRevalueDetail> glForeignRevalueDetails = new ArrayList<>();
		List<GlForeignCalculateDetail> glForeignCalculateDetails = new ArrayList<>();
		// 查询重估控制表
		List<GlCcyCtrlAcctTbl> glCcyCtrlAcctTbls = glCcyCtrlAcctTblDao.queryReValue(glSystem.getRunDate());
		if (BusiUtil.isNotNull(glCcyCtrlAcctTbls) && glCcyCtrlAcctTbls.size() > 0) {
			// Holds the pre-shift last revaluation date of the last due row handled. Earlier due
			// rows' values are overwritten, and it stays null when no row is due.
			Date lastRevalueDate = null;
			for (GlCcyCtrlAcctTbl glCcyCtrlAcctTbl : glCcyCtrlAcctTbls) {
				// 判断下次重估曰是否等于当前日期生成post记录
				if (BusiUtil.isEquals(glSystem.getRunDate(), glCcyCtrlAcctTbl.getNextRevalueDate())) {
					// 重评价方式 O逐笔重评 其他汇总重评
					if (BusiUtil.isEquals("O", glCcyCtrlAcctTbl.getCalculateType())) {
						glPostList.addAll(doServiceByOneByOne(glCcyCtrlAcctTbl, glExchangeSettlementDetails, glSystem));
					} else {
						glPostList.addAll(doServiceBySum(glCcyCtrlAcctTbl, glForeignRevalueDetails,
								glForeignCalculateDetails, glSystem));
					}
					// Captured before the shift because the reversal-flag update after the loop is
					// keyed on the date the previous revaluation ran.
					lastRevalueDate = glCcyCtrlAcctTbl.getLastRevalueDate();
					// The shift comes after the revaluation call, which needs the old last date to
					// find the previous result. That call also uses the next date, still equal to
					// the run date here, as rate date and transaction date.
					glCcyCtrlAcctTbl.setLastRevalueDate(glCcyCtrlAcctTbl.getNextRevalueDate());
					// 计算下次重估日
					glCcyCtrlAcctTbl.setNextRevalueDate(calculateNextDate(glCcyCtrlAcctTbl));
					// 设置时间戳
					glCcyCtrlAcctTbl.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
				}
			}
			// 第一步 修改下次重估日
			glCcyCtrlAcctTblDao.updateAddBatch("updateNextDate", glCcyCtrlAcctTbls);
			// 第二步 修改明细表年终处理为未冲销
			Date yearLastDate = DateUtils.getYearLastDate(glSystem.getRunDate());
			// Skipped when the previous revaluation ran on the last day of the run date's year.
			// Otherwise both detail tables are updated with that date as the lastRevalueDate
			// parameter.
			if (BusiUtil.isNotEquals(lastRevalueDate, yearLastDate)) {
				Map<String, Object> updateParam = new HashMap<String, Object>();
				updateParam.put("lastRevalueDate", lastRevalueDate);
				// 年终是否被冲销改为NO
				glForeignRevalueDetailDao.update("updateIsReversal", updateParam);
				glExchangeSettlementDetailDao.update("updateIsReversal", updateParam);
			}
		}
		if (BusiUtil.isNotNull(glPostList) && glPostList.size() > 0) {
			// Posts receive their index values from addGlPostIndex right before the batch insert.
			glPostDao.insertAddBatch(glIndexCommon.addGlPostIndex(glPostList));
		}
		// 第四步 帐务定义维 & 逐笔 添加记录
		if (BusiUtil.isNotNull(glExchangeSettlementDetails) && glExchangeSettlementDetails.size() > 0) {
			// Detail rows already got their IDs from GlSequences when they were built, so they are
			// inserted as they are.
			glExchangeSettlementDetailDao.insertAddBatch(glExchangeSettlementDetails);
		}
		// 第五步 生成外汇重估登记簿数据
		if (BusiUtil.isNotNull(glForeignRevalueDetails) && glForeignRevalueDetails.size() > 0) {
			glForeignRevalueDetailDao.insertAddBatch(glForeignRevalueDetails);
		}
		// 第六步 生成重估金额与科目余额表明细
		if (BusiUtil.isNotNull(glForeignCalculateDetails) && glForeignCalculateDetails.size() > 0) {
			glForeignCalculateDetailDao.insertAddBatch(glForeignCalculateDetails);
		}
	}

	/**
	 * Collects the distinct non-null currency-control branch codes over all branches, using the
	 * map as a set. Example: branches pointing to control branches A, A and B give [A, B], in
	 * HashMap iteration order rather than branch-list order.
	 */
	private List<String> queryGlAcSubjectTransfer(){
		List<GlFmBranch> fmBranchList = branchService.list();
		List<String> ccyCtrlbranchList = new ArrayList<>();

		Map<String,String> ccyCtrlbranchMap = new HashMap<>();
		for(GlFmBranch fmBranch : fmBranchList){
			if(BusiUtil.isNotNull(fmBranch.getCcyCtrlBranch())){
				ccyCtrlbranchMap.put(fmBranch.getCcyCtrlBranch(), fmBranch.getCcyCtrlBranch());
			}
		}
		for(Object ccyCtrlbranch : ccyCtrlbranchMap.keySet()){
			ccyCtrlbranchList.add(ccyCtrlbranchMap.get(ccyCtrlbranch));
		}
		return ccyCtrlbranchList;
	}
	/**
	 * 逐笔重估
	 * 
	 * @param glCcyCtrlAcctTbl 币种控制表定义
	 * @param glExchangeSettlementDetails 登记薄
	 * @return
	 */
	public List<GlPost> doServiceByOneByOne(GlCcyCtrlAcctTbl glCcyCtrlAcctTbl,
			List<GlExchangeSettlementDetail> glExchangeSettlementDetails, GlSystem glSystem) {
		// Missing business parameters abort the whole step with SERVICE0025 before any branch is
		// processed.
		GlBusiParam glBusiParam = glBusiParamDao.selectGlBusiParam(new GlBusiParam());
		if (BusiUtil.isNull(glBusiParam)) {
			throw Exceptions.createException("SERVICE0025");
		}
		List<String> branches = new ArrayList<>();
		// A second flat type of SINP or SEOD uses the second flat branch list as it is. Otherwise
		// a flat type of INP or EOD expands that list through getAllFlatBranchList. Any other
		// setting revalues every branch from branchService.
		if (BusiUtil.isEquals(FlatTypeEnum.SINP.getCode(), glBusiParam.getSecondFlatType())
				|| BusiUtil.isEquals(FlatTypeEnum.SEOD.getCode(), glBusiParam.getSecondFlatType())) {
			branches.addAll(glFlatPlateParamDao.selectSecondFlatBranchList());
		} else if (BusiUtil.isEquals(FlatTypeEnum.INP.getCode(), glBusiParam.getFlatType())
				|| BusiUtil.isEquals(FlatTypeEnum.EOD.getCode(), glBusiParam.getFlatType())) {
			List<String> branchList = glFlatPlateParamDao.selectSecondFlatBranchList();
			branches.addAll(flatPlateBranchService.getAllFlatBranchList(branchList));
		} else {
			List<GlFmBranch> tempBranchs = branchService.list();
			branches.addAll(tempBranchs.stream().map(branch -> branch.getBranch()).collect(Collectors.toList()));
		}
		List<GlPost> glPostList = new ArrayList<>();
		// 一、循环按系统ID、机构号，分组查询总帐(TGlAc)构造POST
		for (String str : branches) {
			// 使用延伸表科中间科目去总帐生成post记录
			String glCode = glCcyCtrlAcctTbl.getGlCode();
			// 使用延伸表科中间科目去查询总帐表（TGl_Acct）已经分平台排除非本系统的数据
			List<GlAcct> glAcctList = getGlAcctOneByOne(glCode, str, glCcyCtrlAcctTbl.getRemoveSystemId());
			// A null result skips the branch, and an empty list yields no posts.
			if (BusiUtil.isNotNull(glAcctList)) {
				// The reference joins account branch, run date string, account currency and rate
				// type, so accounts sharing those values in one run share one reference.
				for (GlAcct glAcct : glAcctList) {
					// 拼接成reference
					String reference = glAcct.getBranch() + BusiUtil.convertDate2Str(glSystem.getRunDate())
							+ glAcct.getCcy() + glCcyCtrlAcctTbl.getRateType();
					// 生成调整登记簿信息
					glPostList.addAll(
							genRevaluePost(glAcct, reference, glCcyCtrlAcctTbl, glExchangeSettlementDetails, glSystem));
				}
			}
		}
		return glPostList;
	}

	/**
	 * 汇总重评价方式
	 * 
	 * @param glCcyCtrlAcctTbl
	 * @return
	 */
	public List<GlPost> doServiceBySum(GlCcyCtrlAcctTbl glCcyCtrlAcctTbl,
			List<GlForeignRevalueDetail> glForeignRevalueDetails,
			List<GlForeignCalculateDetail> glForeignCalculateDetails, GlSystem glSystem) {
		List<GlPost> glPostList = new ArrayList<>();
		// Unlike the per-account path, the summary path always walks the currency-control
		// branches, whatever the flat plate settings.
		List<String> ccyCtrlbranchList = queryGlAcSubjectTransfer();
		for (String ccyCtrlbranch : ccyCtrlbranchList) {
			// 使用延伸表科中间科目去查询下总帐表(可能存在多个系统ID机关机号)
			List<GlAcct> systemIdAndPeriodNos = glAcctDao.selectSysGroupClientBySubAndBranch(ccyCtrlbranch,
					glCcyCtrlAcctTbl.getGlCode(), glCcyCtrlAcctTbl.getRemoveSystemId());
			if (BusiUtil.isNotNull(systemIdAndPeriodNos)) {
				// Each row only supplies a system ID and group client pair; the balances come
				// separately from getGlAcctBySum.
				for (GlAcct systemIdAndPeriodNo : systemIdAndPeriodNos) {
					String systemId = systemIdAndPeriodNo.getSystemId();
					String groupClient = systemIdAndPeriodNo.getGroupClient();
					// 按每个系统ID&&GroupClient查询重评价明细表里面是否存在上次重评价余额
					// 拼接成reference
					String reference = "GL" + ccyCtrlbranch + BusiUtil.date2String(glSystem.getRunDate())
							+ glCcyCtrlAcctTbl.getGlCode();
					// Finds the previous summary result for this branch, GL code, system ID and
					// group client on the row's last revaluation date. The reference built above
					// lacks system ID and group client, so every pair of one branch shares it.
					GlForeignRevalueDetail glForeignRevalueDetail = glForeignRevalueDetailDao.getReversalDeTail(
							ccyCtrlbranch, glCcyCtrlAcctTbl.getGlCode(), systemId, groupClient,
							glCcyCtrlAcctTbl.getLastRevalueDate());
					// 如果存在记录并且年末不冲销，跨年的上次重评不再冲销
					if (BusiUtil.isNotNull(glForeignRevalueDetail)
							&& BusiUtil.isEqualN(glCcyCtrlAcctTbl.getYearEndReversal())) {
						// With year-end reversal off per isEqualN, a previous result dated in
						// another calendar year is dropped: no reversal post is made and
						// reversalAmt stays zero. Example: a January run with the previous detail
						// dated the prior December reverses nothing.
						if (DateUtils.getYear(glSystem.getRunDate()) != DateUtils
								.getYear(glForeignRevalueDetail.getTranDate())) {
							glForeignRevalueDetail = null;
						}
					}
					// Stays zero when nothing is reversed, so calculateAllAmt adds nothing for it.
					BigDecimal reversalAmt = BigDecimal.ZERO;
					if (BusiUtil.isNotNull(glForeignRevalueDetail)) {
						// 生成上次重评结果的冲销Post
						glPostList.addAll(
								genReversalPostBySum(reference, glCcyCtrlAcctTbl, glForeignRevalueDetail, glSystem));
						// The previous signed difference is undone by the reversal posts and also
						// carried into this run's totals through calculateAllAmt.
						reversalAmt = glForeignRevalueDetail.getDiffBalance();
					}
					// 查询总帐的汇总数据
					List<GlAcct> glAcctList = glAcctDao.getGlAcctBySum(glCcyCtrlAcctTbl.getGlCode(), ccyCtrlbranch,
							systemId, groupClient);
					// 汇总计算，如果有存在冲销金额，将冲销金额设置到币种借贷汇总金额中
					Map map = calculateAllAmt(reference, glAcctList, glForeignCalculateDetails, glCcyCtrlAcctTbl,
							reversalAmt);
					// 生成本次重评POST
					map.put("branch", ccyCtrlbranch);
					// The company is taken from the first summed ledger row, so getGlAcctBySum has
					// to return at least one row for this pair.
					map.put("company", glAcctList.get(0).getCompany());
					map.put("systemId", systemId);
					map.put("groupClient", groupClient);
					// Posts and a revaluation detail are produced only when the net difference is
					// non-zero.
					glPostList.addAll(GenPostBySum(reference, glCcyCtrlAcctTbl, glForeignRevalueDetails, map, glSystem));
				}
			}
		}
		return glPostList;
	}

	/**
	 * 汇总重评价生成Post
	 * 
	 * @param glCcyCtrlAcctTbl
	 * @param map
	 * @return
	 */
	private List<GlPost> GenPostBySum(String reference, GlCcyCtrlAcctTbl glCcyCtrlAcctTbl,
			List<GlForeignRevalueDetail> glForeignRevalueDetails, Map map, GlSystem glSystem) {
		List<GlPost> glPostList = new ArrayList<>();
		// DIFF_AMT is the signed total from calculateAllAmt. A zero difference returns no posts
		// and no revaluation detail, so the next run finds no previous result to reverse for this
		// date.
		BigDecimal diffAmt = (BigDecimal) map.get("DIFF_AMT");
		if (diffAmt.compareTo(BigDecimal.ZERO) == 0) {
			return glPostList;
		}
		// 生成逐笔记录表
		GlForeignRevalueDetail glForeignRevalueDetail = new GlForeignRevalueDetail();
		glForeignRevalueDetail.setGlIndexId(GlSequences.getGlForeignRevalueDetailSeq());
		glForeignRevalueDetail.setBranch(map.get("branch").toString());
		glForeignRevalueDetail.setCompany(map.get("company").toString());
		glForeignRevalueDetail.setSubjectCode(glCcyCtrlAcctTbl.getGlCode());
		// The transaction date is the row's next revaluation date, equal to the run date because
		// exe only calls this for due rows. The next run reads the record back through its last
		// revaluation date.
		glForeignRevalueDetail.setTranDate(glCcyCtrlAcctTbl.getNextRevalueDate());
		// Debit and credit totals are stored as absolute values, but the difference keeps its sign
		// so the next run can reverse it as reversalAmt.
		glForeignRevalueDetail.setDrRevalueBalance(new BigDecimal(map.get("DR_AMT").toString()).abs());
		glForeignRevalueDetail.setCrRevalueBalance(new BigDecimal(map.get("CR_AMT").toString()).abs());
		glForeignRevalueDetail.setDiffBalance(diffAmt);
		glForeignRevalueDetail.setReversalFlag("N");
		glForeignRevalueDetail.setSystemId(String.valueOf(map.get("systemId")));
		glForeignRevalueDetail.setGroupClient(String.valueOf(map.get("groupClient")));
		glForeignRevalueDetail.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
		// 将新的重评值保存为下次重评的上次重评值
		glForeignRevalueDetail.setChannelSeqNo(reference);
		glForeignRevalueDetails.add(glForeignRevalueDetail);
		// 生成POST分录
		String seqNo = "1";
		if (diffAmt.compareTo(BigDecimal.ZERO) != 0) {
			GlPost batchGlPost2 = new GlPost();
			batchGlPost2.setBranch(map.get("branch").toString());
			batchGlPost2.setCompany(map.get("company").toString());
			batchGlPost2.setSourceModule("GL");
			batchGlPost2.setReference(reference);
			batchGlPost2.setCcy(glCcyCtrlAcctTbl.getCcy());
			// The amount is always positive; the sign of the difference only selects the GL codes
			// below.
			batchGlPost2.setAmount(new BigDecimal(map.get("DIFF_AMT").toString()).abs());
			batchGlPost2.setClientNo(branchService.getInternalClient(map.get("branch").toString()));
			batchGlPost2.setProfitCenter("99");
			batchGlPost2.setPostDate(glSystem.getRunDate());
			batchGlPost2.setSourceType("020112");
			batchGlPost2.setProdType("ALL");
			batchGlPost2.setValueDate(glSystem.getRunDate());
			batchGlPost2.setStatus("O");
			batchGlPost2.setReversal("N");
			batchGlPost2.setCrDrInd("D");
			batchGlPost2.setEventType("DEBT");
			batchGlPost2.setTranType("DEBT");
			batchGlPost2.setBaseAcctNo("");
			batchGlPost2.setNarrative("\u6c47\u603b\u8ba1\u7b97\u91cd\u4f30");
			batchGlPost2.setSystemId(String.valueOf(map.get("systemId")));
			batchGlPost2.setGroupClient(String.valueOf(map.get("groupClient")));
			batchGlPost2.setPeriodNo(glSystem.getPeriodNo());
			// A negative difference debits glCode and credits glCodeProfit; a positive one debits
			// glCodeLoss and credits glCode. Example: DIFF_AMT -30.00 posts 30.00 as a debit to
			// glCode and 30.00 as a credit to glCodeProfit. Both legs use seqNo 1.
			if (new BigDecimal(map.get("DIFF_AMT").toString()).compareTo(BigDecimal.ZERO) < 0) {
				batchGlPost2.setGlCode(glCcyCtrlAcctTbl.getGlCode());
				batchGlPost2.setSeqNo(seqNo);
			} else {
				batchGlPost2.setGlCode(glCcyCtrlAcctTbl.getGlCodeLoss());
				batchGlPost2.setSeqNo(seqNo);
			}
			glPostList.add(batchGlPost2);
			GlPost batchGlPost3 = new GlPost();
			// The credit leg is filled from the debit leg by BeanUtil.copy; only side, event type,
			// transaction type and GL code are then overwritten.
			BeanUtil.copy(batchGlPost2, batchGlPost3);
			batchGlPost3.setCrDrInd("C");
			batchGlPost3.setEventType("CRET");
			batchGlPost3.setTranType("CRET");
			if (new BigDecimal(map.get("DIFF_AMT").toString()).compareTo(BigDecimal.ZERO) < 0) {
				batchGlPost3.setGlCode(glCcyCtrlAcctTbl.getGlCodeProfit());
				batchGlPost3.setSeqNo(seqNo);
			} else {
				batchGlPost3.setGlCode(glCcyCtrlAcctTbl.getGlCode());
				batchGlPost3.setSeqNo(seqNo);
			}
			glPostList.add(batchGlPost3);
		}
		return glPostList;
	}

	/**
	 * Builds the post pair that undoes a previous summary result. It picks the same GL codes
	 * GenPostBySum chose for that difference's sign, but with a negated amount. Example: a
	 * previous diff of 30.00 gives a debit to glCodeLoss and a credit to glCode, each for -30.00.
	 * A zero previous difference gives no posts.
	 */
	private List<GlPost> genReversalPostBySum(String reference, GlCcyCtrlAcctTbl glCcyCtrlAcctTbl,
			GlForeignRevalueDetail glForeignRevalueDetail, GlSystem glSystem) {
		List<GlPost> glPostList = new ArrayList<>();
		if (glForeignRevalueDetail.getDiffBalance().compareTo(BigDecimal.ZERO) != 0) {
			// 生成POST分录
			String seqNo = "1";
			GlPost batchGlPost2 = new GlPost();
			batchGlPost2.setBranch(glForeignRevalueDetail.getBranch());
			batchGlPost2.setSourceModule("GL");
			batchGlPost2.setReference(reference);
			batchGlPost2.setCcy(glCcyCtrlAcctTbl.getCcy());
			batchGlPost2.setAmount(glForeignRevalueDetail.getDiffBalance().abs().negate());
			batchGlPost2.setClientNo(branchService.getInternalClient(glForeignRevalueDetail.getBranch()));
			batchGlPost2.setProfitCenter("99");
			batchGlPost2.setCompany(glForeignRevalueDetail.getCompany());
			batchGlPost2.setPostDate(glSystem.getRunDate());
			batchGlPost2.setSourceType("020112");
			batchGlPost2.setProdType("ALL");
			batchGlPost2.setValueDate(glSystem.getRunDate());
			batchGlPost2.setStatus("O");
			batchGlPost2.setReversal("N");
			batchGlPost2.setCrDrInd("D");
			batchGlPost2.setEventType("DEBT");
			batchGlPost2.setTranType("DEBT");
			batchGlPost2.setBaseAcctNo("");
			batchGlPost2.setNarrative("\u56de\u51b2\u4e0a\u6b21\u91cd\u4f30");
			batchGlPost2.setSystemId(glForeignRevalueDetail.getSystemId());
			batchGlPost2.setGroupClient(glForeignRevalueDetail.getGroupClient());
			batchGlPost2.setPeriodNo(glSystem.getPeriodNo());
			if (glForeignRevalueDetail.getDiffBalance().compareTo(BigDecimal.ZERO) < 0) {
				batchGlPost2.setGlCode(glCcyCtrlAcctTbl.getGlCode());
				batchGlPost2.setSeqNo(seqNo);
			} else {
				batchGlPost2.setGlCode(glCcyCtrlAcctTbl.getGlCodeLoss());
				batchGlPost2.setSeqNo(seqNo);
			}
			glPostList.add(batchGlPost2);
			GlPost batchGlPost3 = new GlPost();
			BeanUtil.copy(batchGlPost2, batchGlPost3);
			batchGlPost3.setCrDrInd("C");
			batchGlPost3.setEventType("CRET");
			batchGlPost3.setTranType("CRET");
			if (glForeignRevalueDetail.getDiffBalance().compareTo(BigDecimal.ZERO) < 0) {
				batchGlPost3.setGlCode(glCcyCtrlAcctTbl.getGlCodeProfit());
				batchGlPost3.setSeqNo(seqNo);
			} else {
				batchGlPost3.setGlCode(glCcyCtrlAcctTbl.getGlCode());
				batchGlPost3.setSeqNo(seqNo);
			}
			glPostList.add(batchGlPost3);
		}
		return glPostList;
	}

	/**
	 * 重评价汇总计算借方金额与贷方金额,汇总数据中包含了冲销金额
	 * 
	 * @param glAccts
	 * @return
	 */
	private Map calculateAllAmt(String reference, List<GlAcct> glAccts,
			List<GlForeignCalculateDetail> glForeignCalculateDetails, GlCcyCtrlAcctTbl glCcyCtrlAcctTbl,
			BigDecimal reversalAmt) {
		// Keys CR_AMT, DR_AMT and DIFF_AMT are read by doServiceBySum and GenPostBySum; the totals
		// are in the control row's currency.
		Map<String, Object> map = new HashMap<>();
		// 借方金额
		BigDecimal drAmt = BigDecimal.ZERO;
		// 贷方金额
		BigDecimal crAmt = BigDecimal.ZERO;
		BigDecimal reversalTranAmt = BigDecimal.ZERO;
		// A positive previous difference joins the debit total; a negative or zero one joins the
		// credit total. Either way it is counted once in DIFF_AMT.
		if (BusiUtil.isNotNull(reversalAmt)) {
			// 将上次重评金额作为反向
			if (reversalAmt.compareTo(BigDecimal.ZERO) > 0) {
				drAmt = drAmt.add(reversalAmt);
			} else {
				crAmt = crAmt.add(reversalAmt);
			}
			reversalTranAmt = reversalAmt;
		}
		// Accounts with a null or zero balance are skipped and get no calculation detail.
		for (GlAcct glAcct : glAccts) {
			if (BusiUtil.isNotNull(glAcct.getActualBal()) && glAcct.getActualBal().compareTo(BigDecimal.ZERO) > 0) {
				drAmt = drAmt.add(
						getUSDAmt(reference, glAcct, glCcyCtrlAcctTbl, glForeignCalculateDetails, reversalTranAmt));
			} else if (BusiUtil.isNotNull(glAcct.getActualBal()) && glAcct.getActualBal().compareTo(BigDecimal.ZERO) < 0) {
				crAmt = crAmt.add(
						getUSDAmt(reference, glAcct, glCcyCtrlAcctTbl, glForeignCalculateDetails, reversalTranAmt));
			}
		}
		// The totals are added because credit amounts stay negative. Example: previous diff 50.00
		// and balances 1000 and -200 at rate 7.1 give DR_AMT 50.00+7100.00=7150.00, CR_AMT
		// -1420.00 and DIFF_AMT 5730.00.
		BigDecimal diffAmt = crAmt.add(drAmt);
		map.put("CR_AMT", crAmt);
		map.put("DR_AMT", drAmt);
		map.put("DIFF_AMT", diffAmt);
		return map;
	}

	/**
	 * 汇总重评过程调用,返回的币种为baseCcy
	 * 
	 * @param glAcct
	 * @param glCcyCtrlAcctTbl
	 * @param reversalAmt 汇总计算过程中,如果包含冲销金额，需要将该金额累计到本次计算结果
	 * @return
	 */
	private BigDecimal getUSDAmt(String reference, GlAcct glAcct, GlCcyCtrlAcctTbl glCcyCtrlAcctTbl,
			List<GlForeignCalculateDetail> glForeignCalculateDetails, BigDecimal reversalAmt) {
		// 累加重评的最终金额
		BigDecimal balance = BigDecimal.ZERO;
		// balanceFinash is only written into the calculation detail. The returned value is the
		// rounded converted balance without reversalAmt, so calculateAllAmt does not count the
		// reversal twice.
		BigDecimal balanceFinash = BigDecimal.ZERO;
		// 1. 查询重评日的汇率
		Map map;
		// An account already in the control currency uses rate 1 without a lookup. Otherwise the
		// cross rate is looked up for the next revaluation date, control rate type and account
		// branch. A null rate map ends in SERVICE0028.
		if (BusiUtil.isNotEquals(glAcct.getCcy(), glCcyCtrlAcctTbl.getCcy())) {
			map = glExchangeRateCommon.getCrossRate(glAcct.getCcy(), glCcyCtrlAcctTbl.getCcy(),
					glCcyCtrlAcctTbl.getRateType(), glAcct.getBranch(), null, glCcyCtrlAcctTbl.getNextRevalueDate(),
					null, null);
		} else {
			map = new HashMap(1);
			map.put("EXCH_REAL_RATE", BigDecimal.ONE);
		}
		// 2.如果有币种，币种的重评 = 总帐金额*重评汇率
		if (BusiUtil.isNotNull(map)) {
			// Rounded half-up to two decimals. Example: -123.45 × 7.1 = -876.495, which becomes
			// -876.50.
			balance = glAcct.getActualBal().multiply(new BigDecimal(map.get("EXCH_REAL_RATE").toString())).setScale(2,
					BigDecimal.ROUND_HALF_UP);
			// The reversal amount is folded into the recorded figure only for accounts already in
			// the control currency.
			if (BusiUtil.isEquals(glAcct.getCcy(), glCcyCtrlAcctTbl.getCcy())) {
				balanceFinash = balance.add(reversalAmt);
			} else {
				balanceFinash = balance;
			}
			// 3. 生成逐笔计算明细表
			GlForeignCalculateDetail glForeignCalculateDetail = new GlForeignCalculateDetail();
			glForeignCalculateDetail.setGlIndexId(GlSequences.getGlForeignCalculateDetailSeq());
			glForeignCalculateDetail.setBranch(glAcct.getBranch());
			glForeignCalculateDetail.setCcy(glAcct.getCcy());
			glForeignCalculateDetail.setSubjectCode(glAcct.getGlCode());
			glForeignCalculateDetail.setTranDate(glCcyCtrlAcctTbl.getNextRevalueDate());
			glForeignCalculateDetail
					.setBalanceWay(glAcct.getActualBal().compareTo(BigDecimal.ZERO) > 0 ? "D" : "C");
			glForeignCalculateDetail.setRevalueRate(new BigDecimal(map.get("EXCH_REAL_RATE").toString()));
			// At a rate of exactly 1 the detail's balance shows the adjusted revalued amount;
			// otherwise it shows the original balance in the account currency.
			glForeignCalculateDetail.setBalance(
					glForeignCalculateDetail.getRevalueRate().compareTo(BigDecimal.ONE) == 0 ? balanceFinash.abs()
							: glAcct.getActualBal().abs());
			glForeignCalculateDetail.setRevalueBalance(balanceFinash.abs());
			glForeignCalculateDetail.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
			glForeignCalculateDetail.setCompany(glAcct.getCompany());
			glForeignCalculateDetail.setSystemId(glAcct.getSystemId());
			glForeignCalculateDetail.setChannelSeqNo(reference);
			glForeignCalculateDetails.add(glForeignCalculateDetail);
			return balance;
		}
		throw Exceptions.createException("SERVICE0028");
	}

	/**
	 * 逐笔重评价过程中，生成勾兑表、POST.
	 * 
	 * @param glAcct
	 * @param glCcyCtrlAcctTbl
	 * @return
	 */
	private List<GlPost> genRevaluePost(GlAcct glAcct, String reference, GlCcyCtrlAcctTbl glCcyCtrlAcctTbl,
			List<GlExchangeSettlementDetail> glExchangeSettlementDetails, GlSystem glSystem) {
		// diffBalance carries the previous settlement difference from GenReversalPost to
		// GenPostOneByOne, so the reversal must be built first. It stays empty when there is no
		// unreversed detail or its difference is zero.
		List<GlPost> glPostList = new ArrayList<>();
		// 重评过程中产生当日调整(本位币)金额.
		Map<String, BigDecimal> diffBalance = new HashMap<>();
		// 按总帐&机构号&币种&系统ID&GroupClient&IsReversal =N查询逐笔重评明细表
		GlExchangeSettlementDetail glExchangeSettlementDetail = glExchangeSettlementDetailDao.queryUnreversal(
				glAcct.getGlCode(), glAcct.getBranch(), glAcct.getCcy(), glAcct.getSystemId(), glAcct.getGroupClient(),
				glCcyCtrlAcctTbl.getLastRevalueDate());
		// The lookup used the row's last revaluation date before exe shifts it; a null result
		// means there is nothing to reverse.
		if (BusiUtil.isNotNull(glExchangeSettlementDetail)) {
			// 生成上次重评结果的冲销Post
			glPostList.addAll(GenReversalPost(reference, glExchangeSettlementDetail, glCcyCtrlAcctTbl, glAcct,
					diffBalance, glSystem));
		}
		// 生成重评结果的Post
		glPostList.addAll(GenPostOneByOne(glAcct, reference, glCcyCtrlAcctTbl, glExchangeSettlementDetails, diffBalance, glSystem));
		return glPostList;
	}

	/**
	 * 计算下次重估日
	 */
	public Date calculateNextDate(GlCcyCtrlAcctTbl glCcyCtrlAcctTbl) {
		// Hands the date to FmFreqHolidayStor with the row's revaluation frequency. The row's next
		// revaluation date is the caleDate, and, converted by convertDate2Str and then to an
		// Integer, the day value. exe calls this while that date still equals the run date.
		FmFreqDayModel fmFreqDayModel = new FmFreqDayModel();
		fmFreqDayModel.setPeriodFreq(glCcyCtrlAcctTbl.getRevalueFreq());
		fmFreqDayModel.setDdDay(new Integer(BusiUtil.convertDate2Str(glCcyCtrlAcctTbl.getNextRevalueDate())));
		fmFreqDayModel.setCaleDate(glCcyCtrlAcctTbl.getNextRevalueDate());
		return fmFreqHolidayStor.calculateFreqDate(fmFreqDayModel);
	}

	/**
	 * 逐笔登记簿
	 * 
	 * @param glAcct
	 * @param reference
	 * @param glCcyCtrlAcctTbl
	 * @param glExchangeSettlementDetails
	 */
	private List<GlPost> GenPostOneByOne(GlAcct glAcct, String reference, GlCcyCtrlAcctTbl glCcyCtrlAcctTbl,
			List<GlExchangeSettlementDetail> glExchangeSettlementDetails, Map<String, BigDecimal> dffBalance, GlSystem glSystem) {
		List<GlPost> glPostList = new ArrayList<>();
		// When the CNY account exists, exactly one settlement detail is added per call, whatever
		// the sign of subsAmt. Without a CNY account the call adds nothing and returns no posts.
		GlExchangeSettlementDetail glExchangeSettlementDetail = new GlExchangeSettlementDetail();
		glExchangeSettlementDetail.setGlIndexId(GlSequences.getGlExchangeSettlementDetailSeq());
		glExchangeSettlementDetail.setSystemId(glAcct.getSystemId());
		glExchangeSettlementDetail.setGroupClient(glAcct.getGroupClient());
		// 查找总帐中对应的CNY帐户
		GlAcct glAcctCny = glAcctDao.selectGlAcct(glAcct.getBranch(), "CNY", null, glAcct.getGlCode(),
				glAcct.getProfitCenter(), glCurrencySeqnoDefDao.getGlSeqNoInfo(glAcct.getCcy()).getSeqNo(),
				glAcct.getSystemId(), glAcct.getGroupClient(), glAcct.getCompany());
		// The CNY account is looked up by branch, GL code, profit center, system ID, group client,
		// company and the foreign currency's sequence number.
		if (BusiUtil.isNotNull(glAcctCny)) {
			Map map = null;
			// Same rate rule as getUSDAmt: rate 1 for the control currency, otherwise the cross
			// rate; a null map throws SERVICE0028 below.
			if (BusiUtil.isNotEquals(glAcct.getCcy(), glCcyCtrlAcctTbl.getCcy())) {
				// 2. 查询重评日的汇率
				map = glExchangeRateCommon.getCrossRate(glAcct.getCcy(), glCcyCtrlAcctTbl.getCcy(),
						glCcyCtrlAcctTbl.getRateType(), glAcct.getBranch(), null,
						glCcyCtrlAcctTbl.getNextRevalueDate(), null, null);
			} else {
				map = new HashMap(1);
				map.put("EXCH_REAL_RATE", BigDecimal.ONE);
			}
			if (BusiUtil.isNotNull(map)) {
				BigDecimal totalAmt = BigDecimal.ZERO;
				BigDecimal glAcctCnyActualBal = BigDecimal.ZERO;
				// A zero foreign balance leaves totalAmt at zero without converting.
				if (glAcct.getActualBal().compareTo(BigDecimal.ZERO) != 0) {
					totalAmt = glAcct.getActualBal()
							.multiply(new BigDecimal(map.get("EXCH_REAL_RATE").toString())).setScale(2,BigDecimal.ROUND_HALF_UP);
				}
				// The previous difference stored by GenReversalPost is added to the CNY ledger
				// balance. This is needed because the reversal posts built in this run are only
				// inserted at the end of exe.
				if(BusiUtil.isNotNull(dffBalance) && dffBalance.size()>0){
					glAcctCnyActualBal = glAcctCny.getActualBal().add(dffBalance.get("BALANCE"));
				}else{
					glAcctCnyActualBal = glAcctCny.getActualBal();
				}
				// The difference is the converted foreign balance plus the CNY balance. Example:
				// 1000.00 at rate 7.1 gives 7100.00. With a CNY balance of -7000.00, subsAmt is
				// 100.00, posted as a debit to glCodeLoss and a credit to glCode.
				BigDecimal subsAmt = totalAmt.add(glAcctCnyActualBal);
				Date runDate = glSystem.getRunDate();
				Date yrDate = DateUtils.getYearLastDate(runDate);
				// 生成POST分录
				String seqNo = "1";
				// A zero difference posts nothing, but a detail with a diff of 0 is still
				// recorded.
				if (subsAmt.compareTo(BigDecimal.ZERO) != 0) {
					GlPost batchGlPost2 = new GlPost();
					batchGlPost2.setBranch(glAcct.getBranch());
					batchGlPost2.setSourceModule("GL");
					batchGlPost2.setDataFlag("EOD");
					// Each leg draws its own trade number from the run-date sequence.
					batchGlPost2.setTradeNo(GlSequences.getTranSeqNo(BusiUtil.convertDate2Str(runDate)));
					batchGlPost2.setReference(reference);
					batchGlPost2.setCcy(glCcyCtrlAcctTbl.getCcy());
					GlFmBranch f1 = branchService.query(glAcct.getBranch());
					if (BusiUtil.isNotNull(f1)) {
						batchGlPost2.setClientNo(f1.getInternalClient());
					}
					batchGlPost2.setProfitCenter(glAcct.getProfitCenter());
					batchGlPost2.setCompany(glAcct.getCompany());
					batchGlPost2.setPostDate(runDate);
					batchGlPost2.setSourceType("020112");
					batchGlPost2.setProdType("ALL");
					batchGlPost2.setValueDate(runDate);
					batchGlPost2.setStatus("O");
					batchGlPost2.setReversal("N");
					batchGlPost2.setCrDrInd("D");
					batchGlPost2.setEventType("DEBT");
					batchGlPost2.setTranType("DEBT");
					batchGlPost2.setBaseAcctNo("");
					batchGlPost2.setNarrative("\u91cd\u4f30\u5206\u5f55");
					batchGlPost2.setPeriodNo(glSystem.getPeriodNo());
					batchGlPost2.setSystemId(glAcct.getSystemId());
					batchGlPost2.setGroupClient(glAcct.getGroupClient());
					// A negative difference debits glCode for its absolute value and credits
					// glCodeProfit. Example: CNY -7150.00 against 7100.00 gives -50.00, posted as
					// 50.00 on both legs.
					if (subsAmt.compareTo(BigDecimal.ZERO) < 0) {
						batchGlPost2.setAmount(subsAmt.abs());
						batchGlPost2.setGlCode(glCcyCtrlAcctTbl.getGlCode());
						// The glCode leg carries the currency's sequence number, the same value
						// used to find the CNY account, and the detail copies it. The other leg
						// uses 1.
						batchGlPost2.setSeqNo(glCurrencySeqnoDefDao.getGlSeqNoInfo(glAcct.getCcy()).getSeqNo());
						// 逐笔重估信息
						glExchangeSettlementDetail.setBranch(glAcct.getBranch());
						glExchangeSettlementDetail.setCcy(glAcct.getCcy());
						glExchangeSettlementDetail.setSubjectCode(glAcct.getGlCode());
						glExchangeSettlementDetail.setSystemId(glAcct.getSystemId());
						glExchangeSettlementDetail.setGroupClient(glAcct.getGroupClient());
						glExchangeSettlementDetail.setTranDate(glCcyCtrlAcctTbl.getNextRevalueDate());
						glExchangeSettlementDetail.setBalanceWay(
								glAcct.getActualBal().compareTo(BigDecimal.ZERO) > 0 ? "D" : "C");
						glExchangeSettlementDetail.setBalance(glAcct.getActualBal().abs());
						glExchangeSettlementDetail
								.setRevalueRate(new BigDecimal(map.get("EXCH_REAL_RATE").toString()));
						glExchangeSettlementDetail.setRevalueBalance(totalAmt.abs());
						glExchangeSettlementDetail.setSeqNo(batchGlPost2.getSeqNo());
						glExchangeSettlementDetail
								.setCnyBalanceWay(glAcctCnyActualBal.compareTo(BigDecimal.ZERO) > 0 ? "D" : "C");
						glExchangeSettlementDetail.setCnyBalance(glAcctCnyActualBal.abs());
						glExchangeSettlementDetail.setDiffBalance(subsAmt);
						glExchangeSettlementDetail.setCompany(glAcct.getCompany());
						// Details written on the last day of the run date's year get reversal flag
						// Y; all others get N.
						if (runDate.equals(yrDate)) {
							glExchangeSettlementDetail.setReversalFlag("Y");
						} else {
							glExchangeSettlementDetail.setReversalFlag("N");
						}
						glExchangeSettlementDetail.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
						glExchangeSettlementDetails.add(glExchangeSettlementDetail);
					} else {
						// subsAmt is positive here, so it is used as it is.
						batchGlPost2.setAmount(subsAmt);
						batchGlPost2.setGlCode(glCcyCtrlAcctTbl.getGlCodeLoss());
						batchGlPost2.setSeqNo(seqNo);
					}
					glPostList.add(batchGlPost2);
					GlPost batchGlPost3 = new GlPost();
					BeanUtil.copy(batchGlPost2, batchGlPost3);
					batchGlPost3.setCrDrInd("C");
					batchGlPost3.setEventType("CRET");
					batchGlPost3.setTranType("CRET");
					batchGlPost3.setDataFlag("EOD");
					// The copied leg brings the debit leg's trade number, so a fresh one is drawn.
					batchGlPost3.setTradeNo(GlSequences.getTranSeqNo(BusiUtil.convertDate2Str(runDate)));
					if (subsAmt.compareTo(BigDecimal.ZERO) < 0) {
						batchGlPost3.setGlCode(glCcyCtrlAcctTbl.getGlCodeProfit());
						batchGlPost3.setSeqNo(seqNo);
					} else {
						batchGlPost3.setGlCode(glCcyCtrlAcctTbl.getGlCode());
						batchGlPost3.setSeqNo(glCurrencySeqnoDefDao.getGlSeqNoInfo(glAcct.getCcy()).getSeqNo());
						// 逐笔重估信息
						glExchangeSettlementDetail.setBranch(glAcct.getBranch());
						glExchangeSettlementDetail.setCcy(glAcct.getCcy());
						glExchangeSettlementDetail.setSystemId(glAcct.getSystemId());
						glExchangeSettlementDetail.setGroupClient(glAcct.getGroupClient());
						glExchangeSettlementDetail.setSubjectCode(glAcct.getGlCode());
						glExchangeSettlementDetail.setTranDate(glCcyCtrlAcctTbl.getNextRevalueDate());
						glExchangeSettlementDetail.setBalanceWay(
								glAcct.getActualBal().compareTo(BigDecimal.ZERO) > 0 ? "D" : "C");
						glExchangeSettlementDetail.setBalance(glAcct.getActualBal().abs());
						glExchangeSettlementDetail
								.setRevalueRate(new BigDecimal(map.get("EXCH_REAL_RATE").toString()));
						glExchangeSettlementDetail.setRevalueBalance(totalAmt.abs());
						glExchangeSettlementDetail.setSeqNo(batchGlPost3.getSeqNo());
						glExchangeSettlementDetail
								.setCnyBalanceWay(glAcctCnyActualBal.compareTo(BigDecimal.ZERO) > 0 ? "D" : "C");
						glExchangeSettlementDetail.setCnyBalance(glAcctCnyActualBal.abs());
						glExchangeSettlementDetail.setDiffBalance(subsAmt);
						glExchangeSettlementDetail.setCompany(glAcct.getCompany());
						if (runDate.equals(yrDate)) {
							glExchangeSettlementDetail.setReversalFlag("Y");
						} else {
							glExchangeSettlementDetail.setReversalFlag("N");
						}
						glExchangeSettlementDetail.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
						glExchangeSettlementDetails.add(glExchangeSettlementDetail);
					}
					glPostList.add(batchGlPost3);
				} else {
					// 逐笔重估信息
					glExchangeSettlementDetail.setBranch(glAcct.getBranch());
					glExchangeSettlementDetail.setCcy(glAcct.getCcy());
					glExchangeSettlementDetail.setSystemId(glAcct.getSystemId());
					glExchangeSettlementDetail.setGroupClient(glAcct.getGroupClient());
					glExchangeSettlementDetail.setSubjectCode(glAcct.getGlCode());
					glExchangeSettlementDetail.setTranDate(glCcyCtrlAcctTbl.getNextRevalueDate());
					glExchangeSettlementDetail.setBalanceWay(
							glAcct.getActualBal().compareTo(BigDecimal.ZERO) > 0 ? "D" : "C");
					glExchangeSettlementDetail.setBalance(glAcct.getActualBal().abs());
					glExchangeSettlementDetail.setRevalueRate(new BigDecimal(map.get("EXCH_REAL_RATE").toString()));
					glExchangeSettlementDetail.setRevalueBalance(totalAmt.abs());
					// With no post, the detail still takes the currency's sequence number
					// directly.
					glExchangeSettlementDetail.setSeqNo(glCurrencySeqnoDefDao.getGlSeqNoInfo(glAcct.getCcy()).getSeqNo());
					glExchangeSettlementDetail
							.setCnyBalanceWay(glAcctCnyActualBal.compareTo(BigDecimal.ZERO) > 0 ? "D" : "C");
					glExchangeSettlementDetail.setCnyBalance(glAcctCnyActualBal.abs());
					glExchangeSettlementDetail.setDiffBalance(subsAmt);
					glExchangeSettlementDetail.setCompany(glAcct.getCompany());
					if (runDate.equals(yrDate)) {
						glExchangeSettlementDetail.setReversalFlag("Y");
					} else {
						glExchangeSettlementDetail.setReversalFlag("N");
					}
					glExchangeSettlementDetail.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
					glExchangeSettlementDetails.add(glExchangeSettlementDetail);
				}
			} else {
				// No usable rate for the foreign currency aborts the step.
				throw Exceptions.createException("SERVICE0028");
			}
		}
		return glPostList;
	}

	/**
	 * 生成上次重评价结果的Post
	 * 
	 * @param glExchangeSettlementDetail
	 * @return
	 */
	private List<GlPost> GenReversalPost(String reference, GlExchangeSettlementDetail glExchangeSettlementDetail,
			GlCcyCtrlAcctTbl glCcyCtrlAcctTbl, GlAcct glAcct, Map<String, BigDecimal> diffBalance, GlSystem glSystem) {
		List<GlPost> glPostList = new ArrayList<>();
		// Undoes the previous settlement difference with the same GL codes the original post used
		// for that sign, and a negated amount. Both branches store the previous signed difference
		// in diffBalance under BALANCE: -abs for a negative and abs for a positive. A zero
		// difference leaves the map empty.
		if (glExchangeSettlementDetail.getDiffBalance().compareTo(BigDecimal.ZERO) != 0) {
			// 生成POST分录,作为本次重评POST的反向记录
			String seqNo = "1";
			GlPost batchGlPost2 = new GlPost();
			batchGlPost2.setBranch(glExchangeSettlementDetail.getBranch());
			batchGlPost2.setSourceModule("GL");
			batchGlPost2.setDataFlag("EOD");
			batchGlPost2.setTradeNo(GlSequences.getTranSeqNo(BusiUtil.convertDate2Str(glSystem.getRunDate())));
			batchGlPost2.setReference(reference);
			batchGlPost2.setCcy(glCcyCtrlAcctTbl.getCcy());
			// A negated absolute amount reverses the earlier pair. Example: a previous diff of
			// -50.00 gives a debit to glCode and a credit to glCodeProfit, each for -50.00.
			batchGlPost2.setAmount(glExchangeSettlementDetail.getDiffBalance().abs().negate());
			GlFmBranch f1 = branchService.query(glAcct.getBranch());
			if (BusiUtil.isNotNull(f1)) {
				batchGlPost2.setClientNo(f1.getInternalClient());
			}
			batchGlPost2.setProfitCenter(glAcct.getProfitCenter());
			batchGlPost2.setCompany(glAcct.getCompany());
			batchGlPost2.setPostDate(glSystem.getRunDate());
			batchGlPost2.setSourceType("020112");
			batchGlPost2.setProdType("ALL");
			batchGlPost2.setValueDate(glSystem.getRunDate());
			batchGlPost2.setStatus("O");
			batchGlPost2.setReversal("N");
			batchGlPost2.setCrDrInd("D");
			batchGlPost2.setEventType("DEBT");
			batchGlPost2.setTranType("DEBT");
			batchGlPost2.setBaseAcctNo("");
			batchGlPost2.setNarrative("\u56de\u51b2\u4e0a\u6b21\u91cd\u4f30");
			batchGlPost2.setSystemId(glAcct.getSystemId());
			batchGlPost2.setGroupClient(glAcct.getGroupClient());
			// The period number comes from the ledger account here, while the other post builders
			// take it from the system record.
			batchGlPost2.setPeriodNo(glAcct.getPeriodNo());
			if (glExchangeSettlementDetail.getDiffBalance().compareTo(BigDecimal.ZERO) < 0) {
				batchGlPost2.setGlCode(glCcyCtrlAcctTbl.getGlCode());
				batchGlPost2.setSeqNo(glCurrencySeqnoDefDao.getGlSeqNoInfo(glAcct.getCcy()).getSeqNo());
				diffBalance.put("BALANCE", glExchangeSettlementDetail.getDiffBalance().abs().negate());
			} else {
				batchGlPost2.setGlCode(glCcyCtrlAcctTbl.getGlCodeLoss());
				batchGlPost2.setSeqNo(seqNo);
			}
			glPostList.add(batchGlPost2);
			GlPost batchGlPost3 = new GlPost();
			BeanUtil.copy(batchGlPost2, batchGlPost3);
			batchGlPost3.setCrDrInd("C");
			batchGlPost3.setEventType("CRET");
			batchGlPost3.setTranType("CRET");
			batchGlPost3.setDataFlag("EOD");
			batchGlPost3.setTradeNo(GlSequences.getTranSeqNo(BusiUtil.convertDate2Str(glSystem.getRunDate())));
			if (glExchangeSettlementDetail.getDiffBalance().compareTo(BigDecimal.ZERO) < 0) {
				batchGlPost3.setGlCode(glCcyCtrlAcctTbl.getGlCodeProfit());
				batchGlPost3.setSeqNo(seqNo);
			} else {
				batchGlPost3.setGlCode(glCcyCtrlAcctTbl.getGlCode());
				diffBalance.put("BALANCE", glExchangeSettlementDetail.getDiffBalance().abs());
				batchGlPost3.setSeqNo(glCurrencySeqnoDefDao.getGlSeqNoInfo(glAcct.getCcy()).getSeqNo());
			}
			glPostList.add(batchGlPost3);
		}
		return glPostList;
	}

	/**
	 * Delegates to the DAO; nonSystemId is passed from the control row's removeSystemId.
	 */
	private List<GlAcct> getGlAcctOneByOne(String glCode, String branch, String nonSystemId){
		return glAcctDao.getGlAcctOneByOne(glCode, branch, nonSystemId);
	}
}

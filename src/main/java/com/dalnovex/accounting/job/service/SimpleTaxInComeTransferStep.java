/*
 * Posts, on each scheduled transfer date, journal entries that move part of two expense balances
 * into a payable account for every tax reporting branch, in proportion to a ratio of income
 * totals. The first row from glTaxfreeDefineDao decides whether today is a run day and supplies
 * the GL codes. After the run, that row gets its next calc date advanced through the frequency
 * calendar. For each branch, exe sums year-to-date balances in four range numbers, derives the
 * ratio, calls getSimpleFeeAmt for the two expense code pairs and builds up to three postings
 * through buildGlpostInfo. All postings go into one batch insert at the end.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.common.GlIndexCommon;
import com.dalnovex.accounting.dbmodel.GlAcct;
import com.dalnovex.accounting.dbmodel.GlPost;
import com.dalnovex.accounting.dbmodel.GlSubject;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dbmodel.GlTaxFreeDefine;
import com.dalnovex.accounting.engine.dao.impl.GlAcctDao;
import com.dalnovex.accounting.engine.dao.impl.GlMonthBaseDao;
import com.dalnovex.accounting.engine.dao.impl.GlPeriodDao;
import com.dalnovex.accounting.engine.dao.impl.GlPostDao;
import com.dalnovex.accounting.engine.dao.impl.GlSubjectDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.engine.dao.impl.GlTaxfreeDefineDao;
import com.dalnovex.accounting.fm.api.BranchService;
import com.dalnovex.accounting.fm.api.IFmBaseStor;
import com.dalnovex.accounting.fm.model.FmFreqDayModel;
import com.dalnovex.accounting.fm.service.FmFreqHolidayStor;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.tax.Entity.TaxBranchEntity;
import com.dalnovex.accounting.tax.api.TaxBranchService;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;
import com.dalnovex.comet.commons.tuple.TwoTuple;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 简易计税及免税进项税转出步骤
 *
 */
@Service("simpleTaxInComeTransferStep")
public class SimpleTaxInComeTransferStep extends AbstractTStep {

	private static final Logger log = LoggerFactory.getLogger(SimpleTaxInComeTransferStep.class);

	@Resource
	private GlSubjectDao glSubjectDao;
	@Resource
	private GlAcctDao glAcctDao;
	@Resource
	private IFmBaseStor iFmBaseStor;
	@Resource
	private GlTaxfreeDefineDao glTaxfreeDefineDao;
	@Resource
	private GlPeriodDao glPeriodDao;
	@Resource
	private GlMonthBaseDao glMonthBaseDao;
	@Resource
	private GlSystemDao glSystemDao;
	@Resource
	private GlStor glStor;
	@Resource
	private GlPostDao glPostDao;
	@Resource
	private FmFreqHolidayStor fmFreqHolidayStor;
	@Resource
	private GlIndexCommon glIndexCommon;
	@Resource
	private TaxBranchService taxBranchService;
	@Resource
	private BranchService branchService;

	public void exe(NormalStepContext batchContext) {
		GlSystem glSystem = glSystemDao.getDate();
		Date runDate = glSystem.getRunDate();// 跑批日期
		List<GlPost> glPostList = new ArrayList<>();
		List<GlTaxFreeDefine> glTaxFreeDefineList = glTaxfreeDefineDao.getGlTaxfeeDefInfo();
		// An empty definition list returns before anything is posted and before the next calc date
		// is updated.
		if (BusiUtil.isNull(glTaxFreeDefineList)) {
			return;
		}
		String periodFreq = glTaxFreeDefineList.get(0).getCalcFreq();
		Date nextCalcDate = glTaxFreeDefineList.get(0).getNextCalcDate();
		Date compareDate = nextCalcDate;
		// Only a run date exactly equal to the stored next calc date goes on. On any other day the
		// method returns with no postings and no date update.
		if (runDate.compareTo(compareDate) != 0) {
			// 跑批日期不是下次转出日期时不处理
			return;
		}

		List<String> arrayList = new ArrayList<String>();
		arrayList.add("MXI");
		arrayList.add("AXI");
		arrayList.add("YSI");
		arrayList.add("GJI");
		List<GlSubject> subjectList = glSubjectDao.selectSubjectByRangeNo(arrayList);
		// Maps each subject code to its balance way and range number, so each summed account below
		// can be signed and bucketed without another query.
		HashMap<String, TwoTuple<String, String>> hashMap = new HashMap<String, TwoTuple<String, String>>();
		for (GlSubject glSubject : subjectList) {
			String balanceWay = glSubject.getBalanceWay();
			String rangeNo = glSubject.getRangeNo();
			hashMap.put(glSubject.getSubjectCode(), new TwoTuple(balanceWay, rangeNo));
		}
		List<TaxBranchEntity> taxRptBranchs = taxBranchService.getTaxRptBranch();
		for (int i = 0; i < taxRptBranchs.size(); i++) {
			// Null branch entries are skipped and produce no postings.
			if (!BusiUtil.isNull(taxRptBranchs.get(i))) {
				String taxRptBranch = taxRptBranchs.get(i).getTaxRptBranch();// 分支机构
				String company = taxRptBranchs.get(i).getCompany();// 法人机构
				// 年初至今的会计科目金额
				BigDecimal mxiTaxIncoAmt = BigDecimal.ZERO;
				BigDecimal axiIncoAmt = BigDecimal.ZERO;
				BigDecimal ysiIncoAmt = BigDecimal.ZERO;
				BigDecimal gjiAmt = BigDecimal.ZERO;

				List<TaxBranchEntity> curBranchList = Collections.singletonList(taxRptBranchs.get(i));
				// Sums are queried with a one-element branch list, so every total and ratio below
				// belongs to this branch alone.
				List<GlAcct> glAcctList = glAcctDao.targetBranchAcctSumByBranch(curBranchList, subjectList);
				for (GlAcct glAcct : glAcctList) {
					String balanceWay = hashMap.get(glAcct.getGlCode()).first;
					String rangeNo = hashMap.get(glAcct.getGlCode()).second;
					BigDecimal actualBal = glAcct.getActualBal();
					// Normalises the sign by balance way: "C" negates (a -500 balance becomes
					// 500), "A" takes the absolute value, and any other way keeps the balance as
					// stored.
					if ("C".equals(balanceWay)) {
						actualBal = actualBal.negate();
					} else if ("A".equals(balanceWay)) {
						actualBal = actualBal.abs();
					}
					if ("MXI".equals(rangeNo)) {
						mxiTaxIncoAmt = mxiTaxIncoAmt.add(actualBal);// 年初至今的营业收入
					} else if ("AXI".equals(rangeNo)) {
						axiIncoAmt = axiIncoAmt.add(actualBal);// 年初至今的营业外收入合计
					} else if ("YSI".equals(rangeNo)) {
						ysiIncoAmt = ysiIncoAmt.add(actualBal);
					} else if ("GJI".equals(rangeNo)) {
						gjiAmt = gjiAmt.add(actualBal);// 年初至今的国家政府补贴合计
					}
				}
				// 合并后的一般计税金额
				BigDecimal normalTaxAmt = BigDecimal.ZERO;
				// 合并后简易计税金额
				BigDecimal simpTaxAmt = BigDecimal.ZERO;
				// 金融商品转让
				BigDecimal capTaxAmt = BigDecimal.ZERO;
				// 经纪代理服务
				BigDecimal asTaxAmt = BigDecimal.ZERO;

				// The numerator adds the AXI and MXI totals, and the denominator also adds YSI and
				// GJI. With AXI 100, MXI 900, YSI 50 and GJI 50 the ratio is 1000/1100 =
				// 0.90909091 at 8 places, HALF_UP.
				BigDecimal payTaxTotalAmt = axiIncoAmt // 年初至今的营业外收入合计
						.add(mxiTaxIncoAmt) // 年初至今的营业收入
						.add(simpTaxAmt)// 简易计税金额
						.add(normalTaxAmt);// 一般计税金额
				BigDecimal simTaxTotalAmt = axiIncoAmt// 年初至今的营业外收入合计
						.add(mxiTaxIncoAmt) // 年初至今的营业收入
						.add(ysiIncoAmt)
						.add(gjiAmt)// 国家政府补贴
						.add(capTaxAmt)// 金融商品转让
						.add(asTaxAmt);// 经纪代理服务
				// 避免除数为零
				if (BigDecimal.ZERO.compareTo(simTaxTotalAmt) != 0) {
					// 转出比例
					BigDecimal simpTaxTransPercent = payTaxTotalAmt.divide(simTaxTotalAmt, 8, BigDecimal.ROUND_HALF_UP)
							.abs();// 防止出现负数

					// The year and month of the run date drive the cumulative period list, while
					// periodNoNow is the period stamped on each posting.
					int month = DateUtils.getMonth(runDate);
					int year = DateUtils.getYear(runDate);
					String periodNoNow = this.glPeriodDao.getPeriod(String.valueOf(month), "N").getPeriodNo();
					String periodNo = "";
					String unmanaInvatGlCode = glTaxFreeDefineList.get(0).getUnmanaInvatGlcode();
					String outmanaTaxfreeGlcode = glTaxFreeDefineList.get(0).getOutmanaTaxFreeGlcode();
					String unservInvatGlcode = glTaxFreeDefineList.get(0).getUnservInvatGlcode();
					String outservTaxfreeGlcode = glTaxFreeDefineList.get(0).getOutservTaxFreeGlcode();
					String outPaySurtaxGlCode = glTaxFreeDefineList.get(0).getOutPayableSurtaxGlcode();

					// 从1月到当前月份累计阶段数
					for (int j = 1; j <= month; j++) {
						periodNo += "M" + j;
						if (j < month) {
							periodNo += ",";
						}
					}

					BigDecimal simpleTaxManAmt = getSimpleFeeAmt(periodNo, String.valueOf(year), curBranchList,
							unmanaInvatGlCode, outmanaTaxfreeGlcode, simpTaxTransPercent);
					// 舍入成2位
					simpleTaxManAmt = simpleTaxManAmt.setScale(2, BigDecimal.ROUND_CEILING);
					BigDecimal simpleTaxFeeAmt = getSimpleFeeAmt(periodNo, String.valueOf(year), curBranchList,
							unservInvatGlcode, outservTaxfreeGlcode, simpTaxTransPercent);
					simpleTaxFeeAmt = simpleTaxFeeAmt.setScale(2, BigDecimal.ROUND_CEILING);
					BigDecimal simpleTaxTranAmt = simpleTaxManAmt.add(simpleTaxFeeAmt);// 转出合计

					// One reference number is generated per branch and shared by that branch's
					// postings.
					String referenceNo = GlSequences.getReferenceNo(BusiUtil.convertDate2Str(glSystem.getRunDate()));
					// 先处理管理费用科目，再处理手续费及佣金科目
					GlPost glPostForUnMan = buildGlpostInfo(taxRptBranch, glSystem.getRunDate(), periodNoNow,
							branchService.getInternalClient(taxRptBranch), outmanaTaxfreeGlcode, referenceNo, company);
					// A positive amount debits the tax-free expense code. A negative amount
					// credits it with the absolute value. A zero amount takes the credit branch
					// but is dropped by the zero check below.
					if (simpleTaxManAmt.compareTo(BigDecimal.ZERO) > 0) {
						glPostForUnMan.setAmount(simpleTaxManAmt);
						glPostForUnMan.setCrDrInd("D");
					} else {
						glPostForUnMan.setAmount(simpleTaxManAmt.abs());
						glPostForUnMan.setCrDrInd("C");
					}
					glPostForUnMan.setNarrative("简易计税及免税转出管理费" + simpTaxTransPercent);
					if (BigDecimal.ZERO.compareTo(glPostForUnMan.getAmount()) != 0) {
						glPostList.add(glPostForUnMan);
					}
					GlPost glPostForUnFee = buildGlpostInfo(taxRptBranch, glSystem.getRunDate(), periodNoNow,
							branchService.getInternalClient(taxRptBranch), outservTaxfreeGlcode, referenceNo, company);
					if (simpleTaxFeeAmt.compareTo(BigDecimal.ZERO) > 0) {
						glPostForUnFee.setAmount(simpleTaxFeeAmt);
						glPostForUnFee.setCrDrInd("D");
					} else {
						glPostForUnFee.setAmount(simpleTaxFeeAmt.abs());
						glPostForUnFee.setCrDrInd("C");
					}
					glPostForUnFee.setNarrative("简易计税及免税转出手续费支出" + simpTaxTransPercent);
					if (BigDecimal.ZERO.compareTo(glPostForUnFee.getAmount()) != 0) {
						glPostList.add(glPostForUnFee);
					}
					GlPost glPostForTrans = buildGlpostInfo(taxRptBranch, glSystem.getRunDate(), periodNoNow,
							branchService.getInternalClient(taxRptBranch), outPaySurtaxGlCode, referenceNo, company);
					// The payable code takes the opposite side of the total, so the entries
					// balance. Example: management 10 (D 10) and fee -4 (C 4) give a total of 6,
					// credited as C 6, and D 10 = C 4 + C 6.
					if (simpleTaxTranAmt.compareTo(BigDecimal.ZERO) > 0) {
						glPostForTrans.setAmount(simpleTaxTranAmt);
						glPostForTrans.setCrDrInd("C");
					} else {
						glPostForTrans.setAmount(simpleTaxTranAmt.abs());
						glPostForTrans.setCrDrInd("D");
					}
					glPostForTrans.setNarrative("应交增值税-简易计税及免税进项税转出" + simpTaxTransPercent);
					if (BigDecimal.ZERO.compareTo(glPostForTrans.getAmount()) != 0) {
						glPostList.add(glPostForTrans);
					}
				}
			}
		}
		// Indexes are added to the postings before the single batch insert, and the insert runs
		// only when at least one branch produced a non-zero posting.
		if (BusiUtil.isNotNull(glPostList)) {
			this.glPostDao.insertAddBatch(glIndexCommon.addGlPostIndex(glPostList));// 转出分录入库
		}
		// 下次转出日期计算
		Date nextDate = getNextSimpTaxTransDate(periodFreq, nextCalcDate);
		GlTaxFreeDefine glTaxfreeDefine = new GlTaxFreeDefine();
		// 更新下次转出日期
		glTaxfreeDefine.setGlTaxFreeNo(glTaxFreeDefineList.get(0).getGlTaxFreeNo());
		glTaxfreeDefine.setNextCalcDate(nextDate);
		this.glTaxfreeDefineDao.updateByPrimaryKey(glTaxfreeDefine);
	}

	/**
	 * 根据周期频率计算下次转出日期
	 */
	private Date getNextSimpTaxTransDate(String periodFreq, Date nowDate) {
		// Delegates to the frequency calendar, starting from nowDate with the configured frequency
		// and end-date check set to "N".
		FmFreqDayModel fmFreqDayModel = new FmFreqDayModel();
		fmFreqDayModel.setCaleDate(nowDate);
		fmFreqDayModel.setPeriodFreq(periodFreq);
		fmFreqDayModel.setEndDateCheck("N");
		Date nextCalcDate = this.fmFreqHolidayStor.calculateFreqDate(fmFreqDayModel);
		return nextCalcDate;
	}

	/**
	 * 根据会计科目及百分比转出费用
	 */
	private BigDecimal getSimpleFeeAmt(String periodNo, String year, List<TaxBranchEntity> fmBranchList, String unGlCode,
			String simpleTaxGlCode, BigDecimal percent) {
		// Turns the period list built by exe back into an array for the monthly sum query.
		String[] periodList = periodNo.split(",");
		List<Map<String, Object>> monthBaseSum = this.glMonthBaseDao.getMonthBaseUnManaSum(periodList,
				String.valueOf(year), unGlCode, fmBranchList);
		BigDecimal unDrAmt = BigDecimal.ZERO;// 未扣除的管理费用
		if (BusiUtil.isNotNull(monthBaseSum)) {
			// The debit total comes from the first result row, and stays zero when the query
			// returns nothing.
			unDrAmt = new BigDecimal(monthBaseSum.get(0).get("TOTAL_DR_AMT").toString());
		}

		// 获取简化计税管理费用
		Map<String, Object> monthBaseSimpBalSum = this.glAcctDao.simpTaxAcctSum(fmBranchList, simpleTaxGlCode);
		// 实际余额为余额，可转为正数
		BigDecimal simpbalAmt = new BigDecimal(0);
		if (BusiUtil.isNotNull(monthBaseSimpBalSum)) {
			// AMT is the current balance of the target tax-free code for the branch, and it stays
			// zero when no row comes back.
			simpbalAmt = new BigDecimal(monthBaseSimpBalSum.get("AMT").toString());
		}
		GlSubject glSubjectSimp = new GlSubject();
		glSubjectSimp.setSubjectCode(simpleTaxGlCode);
		// The target code's balance way decides the sign, and a "C" way flips the balance so it
		// can be compared with the debit total.
		String balanceWaySimp = this.glSubjectDao.selectInterInd(glSubjectSimp).get(0).getBalanceWay();
		if ("C".equals(balanceWaySimp)) {
			simpbalAmt = simpbalAmt.multiply(new BigDecimal(-1));
		}
		// 未扣除管理费用，乘以比率，减去扣除的管理费用，得出本期转出的管理费用
		BigDecimal simpleTaxManAmt = unDrAmt.multiply(percent).subtract(simpbalAmt);
		return simpleTaxManAmt;
	}

	/**
	 * 组装日间分录方法
	 */
	private GlPost buildGlpostInfo(String branch, Date date, String periodNo, String clientNo, String glCode,
			String referenceNo, String company) {
		// Only the fixed fields are filled here; exe sets amount, debit/credit side and narrative
		// afterwards.
		GlPost glPost = new GlPost();
		glPost.setCcy("CNY");
		glPost.setBranch(branch);
		glPost.setReversal("N");
		glPost.setProfitCenter("99");
		glPost.setClientNo(clientNo);
		glPost.setGlCode(glCode);
		glPost.setSourceModule("GL");
		glPost.setSourceType("RE");
		glPost.setStatus("O");
		glPost.setSeqNo("1");
		glPost.setPostDate(date);
		glPost.setValueDate(date);
		glPost.setPeriodNo(periodNo);
		glPost.setReference(referenceNo);
		glPost.setCompany(company);
		// The channel date is read fresh from the system table on each call, not taken from the
		// date parameter.
		GlSystem glSystem = this.glSystemDao.getDate();
		glPost.setChannelDate(glSystem.getRunDate());
		return glPost;
	}

}

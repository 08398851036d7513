/*
 * On the configured adjustment date, moves the balances of foreign-currency accounts returned by
 * selectAcctsIEGl into their adjustment currency by building GL_POST rows, then rolls the
 * adjustment period forward. exe reads the adjustment definition and decides whether to post,
 * return early, or only advance the period. doTransfer walks the accounts, picks debit and credit
 * sides from the red/blue indicator, and finds rates by climbing the branch hierarchy. It collects
 * every posting in one list, which is indexed and batch-inserted at the end. buildGlpostInfo fills
 * the fields shared by every posting, and updateNextAdjustDate moves the stored next date into the
 * last date.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.common.GlExchangeRateCommon;
import com.dalnovex.accounting.common.GlIndexCommon;
import com.dalnovex.accounting.dbmodel.GlAcct;
import com.dalnovex.accounting.dbmodel.GlAdjustDef;
import com.dalnovex.accounting.dbmodel.GlCcyAdjustTable;
import com.dalnovex.accounting.dbmodel.GlCurrencySeqnoDef;
import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.dbmodel.GlIrlCcyRate;
import com.dalnovex.accounting.dbmodel.GlPost;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.dao.impl.GlAcctDao;
import com.dalnovex.accounting.engine.dao.impl.GlAdjustDefDao;
import com.dalnovex.accounting.engine.dao.impl.GlCcyAdjustTableDao;
import com.dalnovex.accounting.engine.dao.impl.GlCurrencySeqnoDefDao;
import com.dalnovex.accounting.engine.dao.impl.GlIrlCcyRateDao;
import com.dalnovex.accounting.engine.dao.impl.GlPostDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.fm.api.BranchService;
import com.dalnovex.accounting.fm.api.IFmBaseStor;
import com.dalnovex.accounting.foreign.exchange.dao.GlBusiParamDao;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 外币损益转本币
 */
@Service("foreignCcyToBase")
public class ForeignCcyToBase extends AbstractTStep {

	private static final Logger log = LoggerFactory.getLogger(ForeignCcyToBase.class);
	
	@Resource
	private GlAdjustDefDao glAdjustDefDao;
	
	@Resource
	private GlSystemDao glSystemDao;
	
	@Resource
	private GlAcctDao glAcctDao;
	
	@Resource
	private IFmBaseStor fmBaseStor;
	
	@Resource
	private GlIrlCcyRateDao glIrlCcyRateDao;
	
	@Resource
	private GlCcyAdjustTableDao glCcyAdjustTableDao;
	
	@Resource
	private GlCurrencySeqnoDefDao glCurrencySeqnoDefDao;
	
	@Resource
	private GlExchangeRateCommon glExchangeRateCommon;
	
	@Resource
	private GlPostDao glPostDao;
	
	@Resource
	private GlStor glStor;
	
	@Resource
	private GlIndexCommon glIndexCommon;
	
	@Resource
	private BranchService branchService;
	
	@Resource
	private GlBusiParamDao glBusiParamDao;
	
	/**
	 * 转本币处理
	 *
	 * @param batchContext
	 */
	public void exe(NormalStepContext batchContext) {		
		
		log.info("开始外币损益转本币JOB。。。");
		// 去系统运行参数表中获取系统参数
		GlSystem glSystem = glSystemDao.getDate();
	
		// 获取运行日期
		Date runDate = glStor.getGlSystem().getRunDate();
		// The run date held by glStor replaces whatever date the system row returned, so every
		// posting and rate lookup below uses glStor's date.
		glSystem.setRunDate(runDate);
		
		// 判断账务调整定义表中是否有配置期间
		GlAdjustDef glAdjustDef = (GlAdjustDef) glAdjustDefDao.selectOne("selectOne");
		// 如果为空，JOB结束
		if (BusiUtil.isNull(glAdjustDef)) {
			// Without an adjustment definition the job neither posts nor advances any period.
			return;
		}
		
		Date adjustDate = glAdjustDef.getLastAdjustDate();//调整日期
		// 运行日期与调整日期相等，执行外币转本币调整的JOB
		if (BusiUtil.isEquals(runDate, adjustDate)) {
			//运行日期与调整日期相等，去账务调整定义表的外币调整标识的标识去判断是否需要调整
			if (BusiUtil.isNotEquals(glAdjustDef.getFcAdjustFlag(), "Y")) {
				// Returning here also skips updateNextAdjustDate, so when the flag is not "Y" the
				// period stays on today's adjustment date.
				return;
			}
			//运行日期与调整日期相等，需要外币调整
			List<GlAcct> glAccts = glAcctDao.selectAcctsIEGl();
			if (BusiUtil.isNotNull(glAccts)) {
				//获取红蓝冲参数标识
				String redBlueInd = glBusiParamDao.getRedBlueInd();
				// Postings are written only when accounts exist, but the period is advanced on the
				// next line either way.
				this.doTransfer(glAccts, glSystem, redBlueInd);
			}
			// Advanced after posting, so a failure inside doTransfer leaves the definition on the
			// current adjustment date.
			updateNextAdjustDate(glAdjustDef);//根据下一期调整日期更新定义表中最新的期间
		} else if (BusiUtil.diffDays(runDate, adjustDate) > 0) {
			//如果系统运行日期与账务调整定义表中的调整日期相差的天数大于零，根据下一期调整日期更新定义表中最新的期间
			updateNextAdjustDate(glAdjustDef);
		}
	}
	
	/**
	 * 外币损益转本币
	 *
	 * @param glAccts
	 * @param glSystem
	 * @param redBlueInd
	 */
	private void doTransfer(List<GlAcct> glAccts, GlSystem glSystem, String redBlueInd) {

		GlAcct glAcct =null;
		String foreignGlCodeCD;
		String adjustGlCodeCD;
		BigDecimal irlCcyRateMiddle;//中间价
		BigDecimal irlDuadCcyRateMiddle;//交叉盘中间价
		String rateBranch;//汇率定义表 机构
		BigDecimal amount;//外币金额
		String hbdFlag;//惯例校验
		// Fixed sequence number given to adjustment-currency postings, instead of one looked up
		// from GlCurrencySeqnoDef.
		String seqNo="1";//人民币序号
		// Accumulates the postings of all accounts, so nothing is written until every account has
		// been processed.
		List<GlPost> glPosts = new ArrayList<GlPost>();
		
		for (int i = 0; i < glAccts.size(); i++) {
			
			glAcct = glAccts.get(i);
			
			//本币账户无需转换
			if (BusiUtil.isEquals(glSystem.getBaseCcy(), glAcct.getCcy())) {
				// Accounts already in the base currency produce no postings and take no reference
				// number.
				continue;
			}
			
			// A new reference is drawn per account, and all postings built for that account share
			// it.
			String referenceNo = GlSequences.getReferenceNo(BusiUtil.convertDate2Str(glSystem.getRunDate()));
			
			//获取外币调整业务要素表
			GlCcyAdjustTable glCcyAdjustTable = glCcyAdjustTableDao.getAdjustInfo(glAcct.getCcy());
			
			log.info("外币损益转本币JOB，referenceNo为。。{}", referenceNo);
			log.info("外币损益转本币JOB，外币币种。。{}", glAcct.getCcy());
			
			//库存总账余额小于0，采用系统业务参数红蓝字调整标识生成对应的会计分录借贷方向
			if ((glAcct.getActualBal()).compareTo(BigDecimal.ZERO) < 0) {
				if (BusiUtil.isEquals(redBlueInd, "R")) {
					foreignGlCodeCD = "D";
					adjustGlCodeCD = "C";
				} else {
					foreignGlCodeCD = "C";
					adjustGlCodeCD = "D";
				}
			} else {
				if (BusiUtil.isEquals(redBlueInd, "R")) {
					foreignGlCodeCD = "C";
					adjustGlCodeCD = "D";
				} else {
					foreignGlCodeCD = "D";
					adjustGlCodeCD = "C";
				}
			}
			
			//获取定义表数据
			GlIrlCcyRate param1 = new GlIrlCcyRate();
			param1.setBranch(glAcct.getBranch());
			param1.setCcy(glAcct.getCcy());
			param1.setRateType(glCcyAdjustTable.getRateType());
			param1.setEffectDate(glSystem.getRunDate());
			
			GlIrlCcyRate glCcyRateGet = this.glIrlCcyRateDao.getDefaultCharge(param1);

			log.debug("00000branch：=" + glAcct.getBranch());
			rateBranch = glAcct.getBranch();
			int count = 10;
			// When the account's branch has no rate, the lookup climbs to parent branches. It
			// throws SERVICE0021 when a branch has no parent, and SERVICE0022 on the tenth climb.
			while (BusiUtil.isNull(glCcyRateGet)) {
				rateBranch = this.branchService.query(rateBranch).getParentBranch();
				
				log.debug("111111branch:={}", rateBranch);
				if (BusiUtil.isNull(rateBranch)) {
					throw Exceptions.createException("SERVICE0021", glAcct.getBranch(), glAcct.getCcy());
				}
				param1.setBranch(rateBranch);
				glCcyRateGet = this.glIrlCcyRateDao.getDefaultCharge(param1);
				//如果循环10次还没有实例，抛出
				if (--count == 0) {
					throw Exceptions.createException("SERVICE0022");
				}
			}
			//中间价
			irlCcyRateMiddle = glCcyRateGet.getMiddleRate();

			//获取交叉盘中间价
			irlDuadCcyRateMiddle = this.glExchangeRateCommon.getIrlDuadCcyRateMiddle(glAcct.getCcy(),
					glCcyAdjustTable.getAdjustCcy(), glAcct.getBranch(), glCcyAdjustTable.getRateType());

			//获取惯例
			hbdFlag = this.glExchangeRateCommon.getIrlExchangeHBD(glCcyAdjustTable.getRateType());
			//获取原币币种序号
			GlCurrencySeqnoDef glCurrencySeqnoDefBase = this.glCurrencySeqnoDefDao.getGlSeqNoInfo(glAcct.getCcy());
			//获取调整币种序号
			GlCurrencySeqnoDef glCurrencySeqnoDefAdjust = this.glCurrencySeqnoDefDao.getGlSeqNoInfo(glCcyAdjustTable.getAdjustCcy());
			//调整币种非本币
			if (BusiUtil.isNotEquals(glCcyAdjustTable.getAdjustCcy(), glSystem.getBaseCcy())) {
				//定义表数据
				GlIrlCcyRate param2 = new GlIrlCcyRate();
				param2.setBranch(glAcct.getBranch());
				param2.setCcy(glCcyAdjustTable.getAdjustCcy());
				param2.setRateType(glCcyAdjustTable.getRateType());
				param2.setEffectDate(glSystem.getRunDate());
				GlIrlCcyRate glCcyRateGet2 = glIrlCcyRateDao.getDefaultCharge(param2);
				rateBranch = glAcct.getBranch();
				count = 10;
				// Same parent-branch climb as above, here for the adjustment currency's rate.
				while (BusiUtil.isNull(glCcyRateGet2)) {
					rateBranch = branchService.query(rateBranch).getParentBranch();
					
					if (BusiUtil.isNull(rateBranch)) {
						throw Exceptions.createException("SERVICE0021", glAcct.getBranch(), glAcct.getCcy());
					}
					param2.setBranch(rateBranch);
					glCcyRateGet2 = glIrlCcyRateDao.getDefaultCharge(param2);
					if (--count == 0) {
						throw Exceptions.createException("SERVICE0022");
					}
				}
				
				BigDecimal irlCcyRateMiddle2 = glCcyRateGet2.getMiddleRate();
				
				//GL_POST 外币WB
				GlPost glPostWB = buildGlpostInfo(glAcct, glSystem.getRunDate(), referenceNo);
				glPostWB.setGlCode(glAcct.getGlCode());//科目
				glPostWB.setCrDrInd(foreignGlCodeCD);//借贷
				// With "R" the absolute balance is posted as positive, and with any other
				// indicator the same magnitude is negated.
				glPostWB.setAmount(BusiUtil.isEquals(redBlueInd, "R") 
						? BusiUtil.abs(glAcct.getActualBal()) 
								: BusiUtil.abs(glAcct.getActualBal()).negate());
				glPostWB.setPeriodNo(glSystem.getPeriodNo());
				glPosts.add(glPostWB);
				
				//GL_POST 外币对换
				GlPost glPostDH = buildGlpostInfo(glAcct, glSystem.getRunDate(), referenceNo);
				// The offsetting posting reuses the already signed amount, so both rows share one
				// magnitude on opposite sides.
				glPostDH.setAmount(glPostWB.getAmount());
				glPostDH.setCrDrInd(adjustGlCodeCD);
				glPostDH.setGlCode(glCcyAdjustTable.getSubjectCode());
				glPostDH.setPeriodNo(glSystem.getPeriodNo());
				glPosts.add(glPostDH);
				
				//惯例校验
				if ("N".equals(hbdFlag)) {
					//GL_POST 外币WBCTR
					BigDecimal amountCny = BusiUtil.abs(glAcct.getActualBal()).multiply(irlCcyRateMiddle);
					GlPost glPostCTR = buildGlpostInfo(glAcct, glSystem.getRunDate(), referenceNo);
					glPostCTR.setCcy(glSystem.getBaseCcy());
					glPostCTR.setAmount(BusiUtil.isEquals(redBlueInd, "R") ? amountCny : amountCny.negate());
					glPostCTR.setCrDrInd(foreignGlCodeCD);
					glPostCTR.setGlCode(glCcyAdjustTable.getSubjectCode());
					glPostCTR.setSeqNo(glCurrencySeqnoDefBase.getSeqNo());	
					glPostCTR.setPeriodNo(glSystem.getPeriodNo());
					glPosts.add(glPostCTR);
				
					//GL_POST 外币DHCTR
					GlPost glPostCTR1 = buildGlpostInfo(glAcct, glSystem.getRunDate(), referenceNo);
					glPostCTR1.setCcy(glSystem.getBaseCcy());
					glPostCTR1.setAmount(BusiUtil.isEquals(redBlueInd, "R") ? amountCny : amountCny.negate());
					glPostCTR1.setCrDrInd(adjustGlCodeCD);
					glPostCTR1.setGlCode(glCcyAdjustTable.getSubjectCode());
					glPostCTR1.setSeqNo(glCurrencySeqnoDefAdjust.getSeqNo());	
					glPostCTR1.setPeriodNo(glSystem.getPeriodNo());
					glPosts.add(glPostCTR1);
					
					//GL_POST 外币WB
					BigDecimal cnyAmount = amountCny.divide(irlCcyRateMiddle2,2,BigDecimal.ROUND_FLOOR);
					GlPost glPostDH1 = buildGlpostInfo(glAcct, glSystem.getRunDate(), referenceNo);
					glPostDH1.setAmount(BusiUtil.isEquals(redBlueInd, "R") ? cnyAmount : cnyAmount.negate());
					glPostDH1.setCrDrInd(foreignGlCodeCD);
					glPostDH1.setCcy(glCcyAdjustTable.getAdjustCcy());
					glPostDH1.setGlCode(glCcyAdjustTable.getSubjectCode());
					glPostDH1.setSeqNo(seqNo);	
					glPostDH1.setPeriodNo(glSystem.getPeriodNo());
					glPosts.add(glPostDH1);
					//GL_POST 外币DH
					GlPost glPostBase = buildGlpostInfo(glAcct, glSystem.getRunDate(), referenceNo);
					glPostBase.setAmount(BusiUtil.isEquals(redBlueInd, "R") ? cnyAmount : cnyAmount.negate());
					glPostBase.setCrDrInd(adjustGlCodeCD);
					glPostBase.setCcy(glCcyAdjustTable.getAdjustCcy());
					glPostBase.setGlCode(glAcct.getGlCode());
					glPostBase.setPeriodNo(glSystem.getPeriodNo());
					glPosts.add(glPostBase);
				} else {
					// Any flag other than "N", including null, converts directly with the cross
					// rate and skips the base-currency rows.
					BigDecimal amount02 = BusiUtil.abs(glAcct.getActualBal()).multiply(irlDuadCcyRateMiddle);

					GlPost glPostHBDH = buildGlpostInfo(glAcct, glSystem.getRunDate(), referenceNo);
					glPostHBDH.setAmount(BusiUtil.isEquals(redBlueInd, "R") ? amount02 : amount02.negate());
					glPostHBDH.setCrDrInd(foreignGlCodeCD);
					glPostHBDH.setCcy(glCcyAdjustTable.getAdjustCcy());
					glPostHBDH.setGlCode(glCcyAdjustTable.getSubjectCode());
					glPostHBDH.setSeqNo(seqNo);	
					glPostHBDH.setPeriodNo(glSystem.getPeriodNo());
					glPosts.add(glPostHBDH);
					
					GlPost glPostBaseDH = buildGlpostInfo(glAcct, glSystem.getRunDate(), referenceNo);
					glPostBaseDH.setAmount(BusiUtil.isEquals(redBlueInd, "R") 
							? amount02 
									: amount02.negate());
					glPostBaseDH.setCrDrInd(adjustGlCodeCD);
					glPostBaseDH.setCcy(glCcyAdjustTable.getAdjustCcy());
					glPostBaseDH.setGlCode(glAcct.getGlCode());
					glPostBaseDH.setPeriodNo(glSystem.getPeriodNo());
					glPosts.add(glPostBaseDH);
				}
			}else{
				//GL_POST外币调整业务要素表
				GlPost glPost = buildGlpostInfo(glAcct, glSystem.getRunDate(), referenceNo);
				glPost.setGlCode(glAcct.getGlCode());
				glPost.setCrDrInd(foreignGlCodeCD);
				glPost.setAmount(BusiUtil.isEquals(redBlueInd, "R") 
						? BusiUtil.abs(glAcct.getActualBal()) 
								: BusiUtil.abs(glAcct.getActualBal()).negate());	
				glPost.setPeriodNo(glSystem.getPeriodNo());
				glPosts.add(glPost);
				//GL_POST外币调整业务要素表
				GlPost glPostJSH = buildGlpostInfo(glAcct, glSystem.getRunDate(), referenceNo);
				glPostJSH.setAmount(glPost.getAmount());
				glPostJSH.setCrDrInd(adjustGlCodeCD);
				glPostJSH.setGlCode(glCcyAdjustTable.getSubjectCode());
				glPostJSH.setPeriodNo(glSystem.getPeriodNo());
				glPosts.add(glPostJSH);
				if ("N".equals(hbdFlag)) {
					// Base-currency amount at the account currency's middle rate, for example 1000
					// × 7.1 = 7100, with no rounding applied.
					amount = BusiUtil.abs(glAcct.getActualBal()).multiply(irlCcyRateMiddle);
					GlPost glPostFXJSH = buildGlpostInfo(glAcct, glSystem.getRunDate(), referenceNo);
					glPostFXJSH.setAmount(BusiUtil.isEquals(redBlueInd, "R") 
							? amount 
									: amount.negate());
					glPostFXJSH.setCrDrInd(foreignGlCodeCD);
					glPostFXJSH.setCcy(glCcyAdjustTable.getAdjustCcy());
					glPostFXJSH.setGlCode(glCcyAdjustTable.getSubjectCode());
					glPostFXJSH.setSeqNo(glCurrencySeqnoDefBase.getSeqNo());	
					glPostFXJSH.setPeriodNo(glSystem.getPeriodNo());
					glPosts.add(glPostFXJSH);
					
					GlPost glPostFXBase = buildGlpostInfo(glAcct, glSystem.getRunDate(), referenceNo);
					glPostFXBase.setAmount(BusiUtil.isEquals(redBlueInd, "R") 
							? amount 
									: amount.negate());
					glPostFXBase.setCrDrInd(adjustGlCodeCD);
					glPostFXBase.setCcy(glCcyAdjustTable.getAdjustCcy());
					glPostFXBase.setGlCode(glAcct.getGlCode());
					glPostFXBase.setSeqNo(seqNo);	
					glPostFXBase.setPeriodNo(glSystem.getPeriodNo());
					glPosts.add(glPostFXBase);
				}
				else {
					// The same pair as the "N" case, except that the amount uses the cross rate.
					amount = BusiUtil.abs(glAcct.getActualBal()).multiply(irlDuadCcyRateMiddle);
					GlPost glPostFXJSH = buildGlpostInfo(glAcct, glSystem.getRunDate(), referenceNo);
					glPostFXJSH.setAmount(BusiUtil.isEquals(redBlueInd, "R") 
							? amount 
									: amount.negate());
					glPostFXJSH.setCrDrInd(foreignGlCodeCD);
					glPostFXJSH.setCcy(glCcyAdjustTable.getAdjustCcy());
					glPostFXJSH.setGlCode(glCcyAdjustTable.getSubjectCode());
					glPostFXJSH.setSeqNo(glCurrencySeqnoDefBase.getSeqNo());	
					glPostFXJSH.setPeriodNo(glSystem.getPeriodNo());
					glPosts.add(glPostFXJSH);
					
					GlPost glPostFXBase = buildGlpostInfo(glAcct, glSystem.getRunDate(), referenceNo);
					glPostFXBase.setAmount(BusiUtil.isEquals(redBlueInd, "R") 
							? amount 
									: amount.negate());
					glPostFXBase.setCrDrInd(adjustGlCodeCD);
					glPostFXBase.setCcy(glCcyAdjustTable.getAdjustCcy());
					glPostFXBase.setGlCode(glAcct.getGlCode());
					glPostFXBase.setSeqNo(seqNo);	
					glPostFXBase.setPeriodNo(glSystem.getPeriodNo());
					glPosts.add(glPostFXBase);
				}
			}
		}
		if (BusiUtil.isNotNull(glPosts)) {
			//对计算完所有的GL_POST表数据批量插入
			glPostDao.insertAddBatch(glIndexCommon.addGlPostIndex(glPosts));
		}
		
	}
	
	/**
	 * 按总账账户组装GL_POST公共信息
	 * 
	 * @param glAcct
	 * @param runDate
	 * @param referenceNo
	 * @return
	 */
	private GlPost buildGlpostInfo(GlAcct glAcct, Date runDate, String referenceNo) {
		// Every caller in this class later overrides the amount, the period number and, where
		// needed, the currency and sequence number set here.
		GlPost glPost=new GlPost();
		glPost.setCcy(glAcct.getCcy());
		glPost.setBranch(glAcct.getBranch());
		glPost.setClientNo(glAcct.getClientNo());
		glPost.setProfitCenter(glAcct.getProfitCenter());
		glPost.setReversal("N");
		glPost.setSourceModule("GL");
		glPost.setSourceType("RE");
		glPost.setStatus("O");
		glPost.setBalanceDealFlag("N");	
		glPost.setSeqNo("1");
		glPost.setPostDate(runDate);
		glPost.setValueDate(runDate);	
		// Default period of the form "<year>-13", which every posting built in this class replaces
		// with the system period number.
		glPost.setPeriodNo(DateUtils.getYear(runDate) + "-13");
		glPost.setReference(referenceNo);//参考号
		glPost.setAmount(BusiUtil.abs(glAcct.getActualBal()));
		glPost.setNarrative("外币损益转本币");//摘要
		String branch = glAcct.getBranch();//机构
		// A null branch gives an empty company. A branch that the service does not find leaves the
		// company unset.
		if (BusiUtil.isNotNull(branch)) {
			GlFmBranch glFmBranch = this.branchService.query(branch);
			if (BusiUtil.isNotNull(glFmBranch)) {
				String company = glFmBranch.getCompany();
				glPost.setCompany(company);
			}
		} else {
			glPost.setCompany("");
		}
		return glPost;
	}

	/**
	 * 推进账务调整定义表的调整期间
	 *
	 * @param glAdjustDef
	 */
	private void updateNextAdjustDate(GlAdjustDef glAdjustDef) {
		// The new next date is computed from the stored next date, not from the run date, so each
		// call moves the period forward by exactly one frequency step.
		Date nexAdjustDate = glStor.calcNextDate(glAdjustDef.getNextAdjustDate(), glAdjustDef.getPeriodFreq(), 0);
		GlAdjustDef param = new GlAdjustDef();
		param.setSeqNo(glAdjustDef.getSeqNo());
		// The old next date becomes the last adjustment date, which exe compares with the run date
		// on later runs.
		param.setLastAdjustDate(glAdjustDef.getNextAdjustDate());
		param.setNextAdjustDate(nexAdjustDate);	
		glAdjustDefDao.update("updateGlAdjustDefBySeqNo", param);
	}

}

/*
 * Year-end batch step that, only when the run date is the last date of its year, writes multi-book
 * posting-group entries that close income and expense balances. A first pass creates one entry per
 * account from the IEGL account query, on that account's GL code, offsetting its actual balance. A
 * second pass creates one entry per row of the grouped IEGL query, on the system's
 * retained-earnings GL code, carrying the balance with its own sign. Entries from both passes
 * share a per-run reference prefix and channel sequence number and are stored in one batch insert.
 * A private helper can also turn a GL post into a reversing post and a year-earnings post.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.common.GlIndexCommon;
import com.dalnovex.accounting.dbmodel.GlPost;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dbmodel.MulGlAcct;
import com.dalnovex.accounting.dbmodel.MulGlPostGroup;
import com.dalnovex.accounting.engine.dao.impl.GlAcctDao;
import com.dalnovex.accounting.engine.dao.impl.GlPostDao;
import com.dalnovex.accounting.fm.api.BranchService;
import com.dalnovex.accounting.fm.api.IFmBaseStor;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.mul.repository.MulGlAcctRepository;
import com.dalnovex.accounting.mul.repository.MulGlPostGroupRepository;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.standardacct.inter.IGlStandardAcctService;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;
import com.dalnovex.comet.commons.tuple.TwoTuple;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("mulYearEndEarnTransferStep")
public class MulYearEndEarnTransferStep extends AbstractTStep {
	
	private static final Logger log = LoggerFactory.getLogger(MulYearEndEarnTransferStep.class);
	
	/**
	 * Prefix of the channel sequence number; exe appends runDate's Date.toString() text to it.
	 */
	public static final String MULYEAR_END_TRANSFER = "MULYEAR END TRANSFER";

	@Resource
	private GlAcctDao glAcctDao;

	@Resource
	private GlPostDao glPostDao;

	@Resource
	private IFmBaseStor fmBaseStor;

	@Resource
	private GlStor glStor;

	@Resource
	private GlIndexCommon glIndexCommon;

	@Resource
	private IGlStandardAcctService iGlStandardAcctService;

	@Resource
	private BranchService branchService;
	
	@Resource
	private MulGlAcctRepository mulGlAcctRepository;
	
	@Resource
	private MulGlPostGroupRepository mulGlPostGroupRepository;
	
	/***
	 * 
	* @Description: 年终时冲抵多账套损益类科目余额并结转本年利润，生成多账套汇总分录
	 */
	public void exe(NormalStepContext batchContext) {
		GlSystem glSystem = glStor.getGlSystem();
		Date runDate = glSystem.getRunDate();
		Date yearLastDate = DateUtils.getYearLastDate(runDate);
		
		//若发现当前日期不是年终则不进行处理
		if(BusiUtil.isNotEquals(runDate, yearLastDate)){
			// Any run date other than the year's last date leaves here, before any query or
			// insert, so the step writes nothing on those days.
			return;
		}
		List<GlPost> glPostList = new ArrayList<>();
		
		// One reference number is drawn per run. Each entry's reference appends its branch and
		// currency, so entries from both passes for the same branch and currency share a
		// reference.
		String referenceNo = GlSequences.getReferenceNo(BusiUtil.convertDate2Str(glSystem.getRunDate()));
		String channelSeqNo = MULYEAR_END_TRANSFER + runDate;

		//1.所有损益类科目结转
		List<MulGlAcct> mulGlAcctList = mulGlAcctRepository.selectMulGlAcctsIEGL();

		List<GlPost> finalList = new ArrayList<>();
		List<MulGlPostGroup> mulGlPostGroupList = new ArrayList<>();
		
		// Each entry starts with zero amount, credit and debit, so only the side chosen below
		// carries a value.
		for(MulGlAcct mulGlAcct : mulGlAcctList){
			
			MulGlPostGroup mulGlPostGroup = new MulGlPostGroup();
			mulGlPostGroup.setAmount(BigDecimal.ZERO);
			mulGlPostGroup.setCrTranAmt(BigDecimal.ZERO);
			mulGlPostGroup.setDrTranAmt(BigDecimal.ZERO);
			
			mulGlPostGroup.setDataFlag("MPOST");

			//会计分录序号
			mulGlPostGroup.setSeqNo(mulGlAcct.getSeqNo());
			mulGlPostGroup.setBranch(mulGlAcct.getBranch());
			mulGlPostGroup.setCompany(mulGlAcct.getCompany());
			mulGlPostGroup.setGlCode(mulGlAcct.getGlCode());
			mulGlPostGroup.setNarrative("年终损益结转-多账套单科目冲抵");
			mulGlPostGroup.setPeriodNo(glSystem.getPeriodNo());
			mulGlPostGroup.setProfitCenter(mulGlAcct.getProfitCenter());
			mulGlPostGroup.setStatus("O");
			mulGlPostGroup.setTranDate(runDate);
			mulGlPostGroup.setBusinessUnit(mulGlAcct.getBusinessUnit());
			mulGlPostGroup.setCcy(mulGlAcct.getCcy());
			mulGlPostGroup.setReference(referenceNo + mulGlAcct.getBranch() + mulGlAcct.getCcy());
			mulGlPostGroup.setChannelSeqNo(channelSeqNo);
			mulGlPostGroup.setGroupClient(mulGlAcct.getGroupClient());
			// The entry reverses the balance: amount is the negated balance, and the absolute
			// balance goes to debit when the balance is negative, credit otherwise. For example,
			// -500 gives amount 500 and debit 500; 300 gives amount -300 and credit 300. A zero
			// balance takes the else branch with all three values zero.
			if(mulGlAcct.getActualBal().compareTo(BigDecimal.ZERO) < 0){
				mulGlPostGroup.setAmount(BusiUtil.nvl(mulGlAcct.getActualBal().negate(), BigDecimal.ZERO));
				mulGlPostGroup.setDrTranAmt(BusiUtil.nvl(mulGlAcct.getActualBal().abs(), BigDecimal.ZERO));
			}else{
				mulGlPostGroup.setAmount(BusiUtil.nvl(mulGlAcct.getActualBal().negate(), BigDecimal.ZERO));
				mulGlPostGroup.setCrTranAmt(BusiUtil.nvl(mulGlAcct.getActualBal().abs(), BigDecimal.ZERO));
			}
			mulGlPostGroupList.add(mulGlPostGroup);
		}
		
		
		// Grouped rows feed the retained-earnings leg, and unlike the first pass each entry's GL
		// code is replaced by the system's retained-earnings code.
		List<MulGlAcct> mulGlAcctLists = mulGlAcctRepository.selectMulAcctsIEGLGroup();
		
		for(MulGlAcct glAcctList: mulGlAcctLists){
			//合并GL_POSTGROUP
			MulGlPostGroup mulGlPostGroup = new MulGlPostGroup();
			//金额
			mulGlPostGroup.setAmount(BigDecimal.ZERO);
			mulGlPostGroup.setCrTranAmt(BigDecimal.ZERO);
			mulGlPostGroup.setDrTranAmt(BigDecimal.ZERO);
			//数据区
			mulGlPostGroup.setDataFlag("MPOST");
			mulGlPostGroup.setSeqNo(glAcctList.getSeqNo());
			mulGlPostGroup.setBranch(glAcctList.getBranch());
			mulGlPostGroup.setCompany(glAcctList.getCompany());
			//结转到系统参数中的留存收益科目
			mulGlPostGroup.setGlCode(glSystem.getRetainEarnings());
			mulGlPostGroup.setNarrative("年终损益结转-多账套结转本年利润");
			mulGlPostGroup.setPeriodNo(glSystem.getPeriodNo());
			mulGlPostGroup.setProfitCenter(glAcctList.getProfitCenter());
			mulGlPostGroup.setStatus("O");
			mulGlPostGroup.setTranDate(runDate);
			mulGlPostGroup.setBusinessUnit(glAcctList.getBusinessUnit());
			mulGlPostGroup.setCcy(glAcctList.getCcy());
			mulGlPostGroup.setReference(referenceNo + glAcctList.getBranch() + glAcctList.getCcy());
			mulGlPostGroup.setChannelSeqNo(channelSeqNo);
			mulGlPostGroup.setGroupClient(glAcctList.getGroupClient());
			// Here the balance keeps its sign and the sides are swapped relative to the first
			// pass: -500 gives amount -500 and credit 500, and 300 gives amount 300 and debit 300.
			// If a group's balance equals the sum of its accounts' balances, the debits and
			// credits of the two passes match.
			if(glAcctList.getActualBal().compareTo(BigDecimal.ZERO) < 0){
				mulGlPostGroup.setAmount(BusiUtil.nvl(glAcctList.getActualBal(), BigDecimal.ZERO));
				mulGlPostGroup.setCrTranAmt(BusiUtil.nvl(glAcctList.getActualBal().abs(), BigDecimal.ZERO));
			}else{
				mulGlPostGroup.setAmount(BusiUtil.nvl(glAcctList.getActualBal(), BigDecimal.ZERO));
				mulGlPostGroup.setDrTranAmt(BusiUtil.nvl(glAcctList.getActualBal().abs(), BigDecimal.ZERO));
			}
			mulGlPostGroupList.add(mulGlPostGroup);
		}
	
		//批量插入
		if(BusiUtil.isNotNull(mulGlPostGroupList)){
			 // Entries from both passes are written together in a single batch call.
			 mulGlPostGroupRepository.BatchInsertMulGlPostGroup(mulGlPostGroupList);
		}
		
		
	}
	
/**
 * Appends to finalList a post on the source GL code with the debit/credit indicator flipped ("D"
 * to "C", anything else to "D"), followed by a post with the original indicator on the GL code
 * resolved from yearEarnings. The second post's sequence number falls back to the source's when
 * the resolved one is blank, and each post's company is looked up from its branch.
 */
private void genYearEarningsGlPost(GlPost glPost,List<GlPost> finalList,String periodNo,String yearEarnings){
		
		GlPost revalGlPost = new GlPost();
		revalGlPost.setCcy(glPost.getCcy());
		revalGlPost.setBranch(glPost.getBranch());
		revalGlPost.setClientNo(glPost.getClientNo());
		revalGlPost.setGlCode(glPost.getGlCode());
		revalGlPost.setSeqNo(glPost.getSeqNo());
		revalGlPost.setProfitCenter(glPost.getProfitCenter());
		revalGlPost.setSourceModule(glPost.getSourceModule());
		revalGlPost.setSourceType(glPost.getSourceType());
		revalGlPost.setPostDate(glPost.getPostDate());
		revalGlPost.setValueDate(glPost.getValueDate());
		revalGlPost.setStatus(glPost.getStatus());
		String crDrInd = BusiUtil.isEquals(glPost.getCrDrInd(), "D") ? "C" : "D";
		revalGlPost.setAmount(glPost.getAmount());
		revalGlPost.setCrDrInd(crDrInd);
		revalGlPost.setReversal(glPost.getReversal());
		revalGlPost.setPeriodNo(periodNo);
		revalGlPost.setCompany(branchService.query(revalGlPost.getBranch()).getCompany());
		revalGlPost.setSystemId(glPost.getSystemId());
		revalGlPost.setReference(glPost.getReference());
		revalGlPost.setNarrative("年终损益结转-冲销本年利润");
		revalGlPost.setGroupClient(glPost.getGroupClient());
		finalList.add(revalGlPost);
		
		GlPost yearGlPost = new GlPost();
		yearGlPost.setCcy(glPost.getCcy());
		yearGlPost.setBranch(glPost.getBranch());
		yearGlPost.setClientNo(glPost.getClientNo());
		yearGlPost.setProfitCenter(glPost.getProfitCenter());
		yearGlPost.setSourceModule(glPost.getSourceModule());
		yearGlPost.setSourceType(glPost.getSourceType());
		yearGlPost.setPostDate(glPost.getPostDate());
		yearGlPost.setValueDate(glPost.getValueDate());
		yearGlPost.setStatus(glPost.getStatus());
		yearGlPost.setCrDrInd(glPost.getCrDrInd());
		yearGlPost.setAmount(glPost.getAmount());
		yearGlPost.setReversal(glPost.getReversal());
		yearGlPost.setPeriodNo(periodNo);
		yearGlPost.setCompany(branchService.query(yearGlPost.getBranch()).getCompany());
		yearGlPost.setSystemId(glPost.getSystemId());
		yearGlPost.setReference(glPost.getReference());
		yearGlPost.setNarrative("年终损益结转-结转未分配利润");
		yearGlPost.setGroupClient(glPost.getGroupClient());
		TwoTuple<String, String> subjectCodAndSeqNo = iGlStandardAcctService.findSubjectCodAndSeqNo(yearEarnings);
		yearGlPost.setGlCode(subjectCodAndSeqNo.first);
		yearGlPost.setSeqNo(StringUtils.isBlank(subjectCodAndSeqNo.second) ? glPost.getSeqNo() : subjectCodAndSeqNo.second);
		finalList.add(yearGlPost);
	}
		
	}

/*
 * Batch step that, for each transfer type configured under this class's simple name, checks
 * whether the system run date has reached the type's next transfer date. If it has, the step hands
 * the type, the GL system record and a parameter map to the transfer service for multi-book
 * posting entry. The map carries a newly requested reference number, the type's description as
 * narrative, a channel sequence number built from the run date, and the run date as deal date. A
 * private helper separately turns one GL post into a reversing post and a year-earnings post, both
 * appended to a caller's list.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.dbmodel.GlPost;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dbmodel.GlTransferType;
import com.dalnovex.accounting.engine.dao.impl.GlTransferDefDao;
import com.dalnovex.accounting.engine.dao.impl.GlTransferTypeDao;
import com.dalnovex.accounting.fm.api.BranchService;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.standardacct.inter.IGlStandardAcctService;
import com.dalnovex.accounting.transfer.inter.GlTransferService;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;
import com.dalnovex.comet.commons.tuple.TwoTuple;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("mulYearEarningUpStep")
public class MulYearEarningUpStep extends AbstractTStep {
	
	private static final Logger log = LoggerFactory.getLogger(MulYearEarningUpStep.class);
	
	@Resource
	private GlStor glStor;

	@Resource
	private IGlStandardAcctService iGlStandardAcctService;

	@Resource
	private BranchService branchService;
	
	@Resource
	private GlTransferTypeDao glTransferTypeDao;
	
	@Resource
	private GlTransferDefDao glTransferDefDao;
	
	@Resource
	GlTransferService glTransferService;
	
	/***
	 * 
	* @Description: 按本步骤配置的转账类型，对已到转账日期的类型进行多账套结转入账
	 */
	public void exe(NormalStepContext batchContext) {
		// The run date is read once from the GL system record and reused for every transfer type
		// in the loop.
		GlSystem glSystem = glStor.getGlSystem();
		Date runDate = glSystem.getRunDate();
		
		//1.按步骤类名取转账类型配置
		List<GlTransferType> glTransferTypeList = glTransferTypeDao.getTransferTypeList(this.getClass().getSimpleName());
		
		// Transfer types are looked up by this class's simple name, so renaming the class changes
		// which configuration rows are returned.
		for(GlTransferType glTransferType : glTransferTypeList){
			// A run date earlier than the next transfer date skips the type, while an equal or
			// later date processes it. For example, a next date on the 31st runs on the 31st but
			// not on the 30th. This loop does not advance the next transfer date itself.
			if(runDate.compareTo(glTransferType.getNextTransferDate()) < 0){
				//当前RUNDATE小于配置的下次转账日期跳过该类型
				continue;
			}
			//生成业务序号
			String channelSeqNo = "MULYEAREARNING" + runDate;
			//生成交易参考号
			String referenceNo = GlSequences.getReferenceNo(BusiUtil.convertDate2Str(glSystem.getRunDate()));
			// The channel sequence number above joins a prefix to runDate's Date.toString() text,
			// so every type handled in one run gets the same value, while a reference number is
			// requested anew for each type.
			Map<String, Object> otherParam = new HashMap<>();
			otherParam.put("reference",referenceNo);
			otherParam.put("narrative",glTransferType.getTransferDesc());
			otherParam.put("channelSeqNo",channelSeqNo);
			otherParam.put("dealDate",runDate);
			// The map keys are literal strings, so renaming one changes what the transfer service
			// receives under that key.
			glTransferService.glTransferEntryMul(glTransferType, glSystem, otherParam);
		}
	}
	
	/**
	 * Appends two posts to finalList for one source post. The first is a reversing post on the
	 * same GL code with the debit/credit indicator flipped. The second keeps the original
	 * indicator but uses the GL code that the standard account service resolves from yearEarnings.
	 * Both keep the source amount and take the given periodNo.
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
		// "D" becomes "C"; any other indicator becomes "D".
		String crDrInd = BusiUtil.isEquals(glPost.getCrDrInd(), "D") ? "C" : "D";
		revalGlPost.setAmount(glPost.getAmount());
		revalGlPost.setCrDrInd(crDrInd);
		revalGlPost.setReversal(glPost.getReversal());
		revalGlPost.setPeriodNo(periodNo);
		// Company is not copied from the source post but looked up from the branch, one query per
		// built post.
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
		// Falls back to the source post's sequence number when the service returns a blank one.
		yearGlPost.setSeqNo(StringUtils.isBlank(subjectCodAndSeqNo.second) ? glPost.getSeqNo() : subjectCodAndSeqNo.second);
		finalList.add(yearGlPost);
	}

}

/*
 * Writes suspense-check records for the current business date from GL postings on the codes named
 * by the SUCHECK rule, for every branch at the rule's hierarchy level. exe loads the rule, builds
 * the branch and code filters, and queries the postings. It then writes one GlCheckPostDetail per
 * posting row, each with its own sequence number, plus one GlCheckAcct per branch the first time
 * that branch appears. Postings are not netted here, so each detail mirrors a single posting row.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.dbmodel.GlCheckAcct;
import com.dalnovex.accounting.dbmodel.GlCheckAcctRule;
import com.dalnovex.accounting.dbmodel.GlCheckPostDetail;
import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.dbmodel.GlPost;
import com.dalnovex.accounting.engine.dao.impl.GlCheckAcctDao;
import com.dalnovex.accounting.engine.dao.impl.GlCheckAcctRuleDao;
import com.dalnovex.accounting.engine.dao.impl.GlCheckPostDetailDao;
import com.dalnovex.accounting.engine.dao.impl.GlPostDao;
import com.dalnovex.accounting.fm.api.BranchService;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;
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

/**
 * 
 * com.dalnovex.accounting.job.service.SuspenseCheckStep
 * @ClassDesc: 敞口检查
 */
@Service("suspenseCheckStep")
public class SuspenseCheckStep extends AbstractTStep {

	private static final Logger log = LoggerFactory.getLogger(SuspenseCheckStep.class);
	
	/** 借贷标志 D：借 */
	private static final String CR_DR_IND = "D";
	
	/** 敞口检查编号 */
	private static final String SUCHECK = "SUCHECK";
	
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
	private BranchService branchService;
	
	@Override
	public void exe(NormalStepContext batchContext) {
		// 当前业务日期
		Date runDate = glStor.getGlSystem().getRunDate();
		
		/** 查询敞口检查编号规则 */
		Map<String,String> checkMap = new HashMap<>();
		checkMap.put("checkNo", SUCHECK);
		// Without a SUCHECK rule nothing is checked and the step ends with no records written.
		GlCheckAcctRule glCheckAcctRule = glCheckAcctRuleDao.selectOne("selectOne", checkMap);
		if(BusiUtil.isNull(glCheckAcctRule)){
			return;
		}
		/** 拆分科目号 */
		String[] glCodeArray = glCheckAcctRule.getGlCode().split(",");
		// Each comma-separated code becomes a GlPost holding only glCode, used as a filter item in
		// the query parameters.
		List<GlPost> glCodeList = new ArrayList<>();
		for (String s : glCodeArray) {
			GlPost glPost = new GlPost();
			glPost.setGlCode(s);
			glCodeList.add(glPost);
		}
		
		/** 根据层级，查询出所有机构 */
		GlFmBranch glFmBranch = new GlFmBranch();
		// Branches are chosen by the rule's hierarchy value rather than by an accounting-branch
		// flag.
		glFmBranch.setHierarchy(glCheckAcctRule.getHierarchy());
		List<GlFmBranch> fmBranchList = branchService.list(glFmBranch);
		if(BusiUtil.isNull(fmBranchList)){
			return;
		}
		
		/** 根据机构，业务日期,科目号 查询出分录数据 */
		Map<String,Object> param = new HashMap<String,Object>();
		param.put("branchList", fmBranchList);
		param.put("glCodeList", glCodeList);
		param.put("runDate", runDate);
		// Reads only the current posting table through the named statement, with branch list, code
		// list and run date as parameters.
		List<GlPost> glPostList = glPostDao.selectList("selectByBranchGlCode", param);
		
		// Set of branches already given a GlCheckAcct, so each branch gets one header per run.
		Map<String,String> checkMap1 = new HashMap<>();
		if(BusiUtil.isNotNull(glPostList)){
			for (GlPost glPost : glPostList) {
				// 获取序列流水
				String seqNo = String.valueOf(GlSequences.getCheckAcctSeq());
				// 生成明细
				createGlCheckPostDetail(glPost,runDate,seqNo);
				// The detail for this posting is already written; this check limits only the
				// header.
				String key = glPost.getBranch();
				if(checkMap1.containsKey(key)){
					continue;
				}
				checkMap1.put(key, key);
				// 生成总账
				createGlCheckAcct(glPost, glCheckAcctRule, runDate);
			}
		}
		
	}

	/** 
	 * @param glPost
	 * @param runDate
	 */
	private void createGlCheckAcct(GlPost glPost, GlCheckAcctRule glCheckAcctRule, Date runDate) {
		// The header holds branch, check kind, check number and date only; amounts live on the
		// detail rows.
		GlCheckAcct glCheckAcct = new GlCheckAcct();
		glCheckAcct.setBranch(glPost.getBranch());
		glCheckAcct.setCheckKind(glCheckAcctRule.getCheckKind());
		glCheckAcct.setCheckNo(glCheckAcctRule.getCheckNo());
		glCheckAcct.setTranDate(runDate);
		glCheckAcctDao.insert(glCheckAcct);
	}

	/** 
	 * @param glPost
	 * @param runDate
	 * @param seqNo
	 */
	private void createGlCheckPostDetail(GlPost glPost, Date runDate, String seqNo) {
		// Copies the posting's identifying fields; the amount goes to drAmount when the indicator
		// is "D" and to crAmount for any other value, including null.
		GlCheckPostDetail glCheckPostDetail = new GlCheckPostDetail();
		glCheckPostDetail.setBranch(glPost.getBranch());
		glCheckPostDetail.setCcy(glPost.getCcy());
		glCheckPostDetail.setSeqNo(seqNo);;
		glCheckPostDetail.setGlCode(glPost.getGlCode());
		glCheckPostDetail.setSystemId(glPost.getSystemId());
		glCheckPostDetail.setSourceType(glPost.getSourceType());
		glCheckPostDetail.setReference(glPost.getReference());
		glCheckPostDetail.setTranDate(runDate);
		if(BusiUtil.isEquals(glPost.getCrDrInd(), CR_DR_IND)){
			glCheckPostDetail.setDrAmount(glPost.getAmount());
		}else{
			glCheckPostDetail.setCrAmount(glPost.getAmount());
		}
		
		glCheckPostDetailDao.insert(glCheckPostDetail);
		
	}

}

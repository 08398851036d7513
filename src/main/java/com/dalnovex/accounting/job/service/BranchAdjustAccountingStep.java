/*
 * Posts default accounting entries when branches are merged, split or added. exe loads pending
 * branch-change records effective on the next run date and gathers the old branch's account
 * balances. For each non-zero balance it generates unrealised postings that take the amount out
 * along one branch path and into another. The paths come from glStor.getCommUpBranchPath between
 * the change's parent branch and its new branch. All postings of the run are inserted into
 * GL_POST_UNREAL in one batch and the changes are flagged as processed. Each posting is then
 * copied as a one-entry row into GL_POST_GROUP_SUM.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.business.entry.AcMappingParamInitComponent;
import com.dalnovex.accounting.common.FmRptCommon;
import com.dalnovex.accounting.convert.GLPostUnrealToGlPostGroupSumConvert;
import com.dalnovex.accounting.convert.GlAcctSumToGlAcctConvert;
import com.dalnovex.accounting.dbmodel.GlAcct;
import com.dalnovex.accounting.dbmodel.GlAcctSum;
import com.dalnovex.accounting.dbmodel.GlBranchChange;
import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.dbmodel.GlPostGroupSum;
import com.dalnovex.accounting.dbmodel.GlPostUnreal;
import com.dalnovex.accounting.dbmodel.GlSubject;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.dao.impl.GlAcctDao;
import com.dalnovex.accounting.engine.dao.impl.GlAcctSumDao;
import com.dalnovex.accounting.engine.dao.impl.GlBranchChangeDao;
import com.dalnovex.accounting.engine.dao.impl.GlPostGroupSumDao;
import com.dalnovex.accounting.engine.dao.impl.GlPostUnrealDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.foreign.exchange.dao.GlBusiParamDao;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;
import com.dalnovex.comet.commons.tuple.TwoTuple;
import com.dalnovex.comet.commons.utils.BeanUtil;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 *  调整机构号（合并、拆分、新增机构）默认账务处理
 *
 */
@Service("branchAdjustAccountingStep")
public class BranchAdjustAccountingStep extends AbstractTStep {
	/**
	 * Y
	 */
	private static final String Y = "Y";

	/**
	 * N
	 */
	private static final String N = "N";

	/**
	 * C
	 */
	private static final String C = "C";

	/**
	 * D
	 */
	private static final String D = "D";
	/**
	 * 状态表示为O
	 */
	private static final String STATUS_O = "O";
	/**
	 * 分录来源模块
	 */
	private static final String GL = "GL";
	/**
	 * 摘要
	 */
	private static final String NARRATIVE = "默认机构关系调整账务处理";

	/**
	 * 系统参数
	 */
	@Resource
	private GlSystemDao glSystemDao;

	/**
	 * 机构信息变化表
	 */
	@Resource
	private GlBranchChangeDao glBranchChangeDao;

	/**
	 * 机构数据持久层
	 */
	@Resource
	private GlAcctDao glAcctDao;

	/**
	 * 机构数据持久层
	 */
	@Resource
	private GlAcctSumDao glAcctSumDao;

	/**
	 * 未记账数据持久层
	 */
	@Resource
	private GlPostUnrealDao glPostUnrealDao;

	/**
	 * GlPostGroupSum持久层
	 */
	@Resource
	private GlPostGroupSumDao glPostGroupSumDao;

	/**
	 * glStor
	 */
	@Resource
	private GlStor glStor;
	/**
	 * FmRptCommon
	 */
	@Resource
	private FmRptCommon fmRptCommon;

	/**
	 * 系统参数类
	 */
	@Resource
	private GlBusiParamDao glBusiParamDao;

	/**
	 * 账务信息数据初始化
	 */
	@Resource
	private AcMappingParamInitComponent acMappingParamInitComponent;


	/**
	 * 此处实现的是具体的exe的方法
	 * @param normalStepContext 数据
	 */
	public void exe(NormalStepContext normalStepContext) {

		// 1、判断有无需要处理的数据
		List<GlBranchChange> glBranchChanges = this.getDealData();
		// No pending changes means nothing is read or written.
		if (BusiUtil.isNull(glBranchChanges)) {
			return;
		}

		// 2、获取机构配置信息
		Map<String, GlFmBranch> glFmBranchMap = acMappingParamInitComponent.dealGlBranch();
		// The branch map is keyed by branch code and also serves the path lookups. The subject map
		// is used to find control subjects.
		Map<String, GlSubject> glSubjectMap =acMappingParamInitComponent.dealAcSubject();
		//系统参数红蓝字标识信息
		String redBlueInd = glBusiParamDao.getRedBlueInd();

		List<GlPostUnreal> lists = new ArrayList<>();
		List<GlPostGroupSum> glPostGroupSumList = new ArrayList<>();
		// 循环合并、拆分、新增记录处理账务
		for (GlBranchChange glChange: glBranchChanges){
		    // 获取旧机构信息
		    GlFmBranch glFmBranch = glFmBranchMap.get(glChange.getOldBranch());
		    List<GlAcct> glAccts = new ArrayList<>();
		    // An old branch missing from the branch configuration aborts the run with ONLINE0314
		    // before any insert, even if earlier changes already produced postings in memory.
		    if (BusiUtil.isNull(glFmBranch)) {
				throw Exceptions.createException("ONLINE0314");
			}
			// 判断是否汇总记账机构
			if (BusiUtil.isEquals(N, glFmBranch.getAccountingBranchFlag())) {
				GlAcctSum glAcctSum = new GlAcctSum();
				glAcctSum.setBranch(glChange.getOldBranch());
				List<GlAcctSum> glAcctSums = glAcctSumDao.selectList(glAcctSum);
				if (BusiUtil.isNotNull(glAcctSums)) {
					glAccts = GlAcctSumToGlAcctConvert.INSTANCE.to(glAcctSums);
				}
			} else {
				GlAcct glAcct = new GlAcct();
				glAcct.setBranch(glChange.getOldBranch());
				glAccts = glAcctDao.selectList(glAcct);
				//查找科目对应的控制科目，复制出控制科目的账户信息
				List<GlAcct> glAcctControlList = new ArrayList<>();
				// Maps a GL code to the control subject codes that gather it.
				Map<String, List<String>> controlSubjectMap  = fmRptCommon.getSumGlCodeGatherMap(glSubjectMap);
				for (GlAcct glAcctMid : glAccts){
					String glCode = glAcctMid.getGlCode();
					List<String> controlSubjectList = controlSubjectMap.get(glCode);
					if (BusiUtil.isNotNull(controlSubjectList)){
						// 存在多个控制科目，复制多个glAcctMid
						for ( String controlSubject :controlSubjectList){
							GlAcct glAcctControl = new GlAcct();
							BeanUtil.copy(glAcctMid,glAcctControl);
							glAcctControl.setGlCode(controlSubject);
							glAcctControlList.add(glAcctControl);
						}
					}
				}
				// The copies are collected separately and appended after the loop, because adding
				// to glAccts while iterating over it would break the iteration.
				glAccts.addAll(glAcctControlList);
			}
			// An old branch with no accounts contributes no postings, but its change is still
			// flagged as processed below.
			if(BusiUtil.isNotNull(glAccts)){
				List<GlPostUnreal> list = gererateUnreals(glChange,glAccts,glFmBranchMap,glSubjectMap,redBlueInd);
				lists.addAll(list);
			}

		}
		if (BusiUtil.isNotNull(lists)) {
			int i = glPostUnrealDao.insertAddBatch(lists);
			if (BusiUtil.isNull(i)){
				throw Exceptions.createException("ONLINE0315");
			}

		}
		// Every loaded change is marked Y, including those that produced no postings. getDealData
		// only selects petFlag N, so these changes are not picked up again.
		glBranchChanges.forEach(branchChange->branchChange.setPetFlag(Y));
		glBranchChangeDao.updateAddBatch(glBranchChanges);
		 //复制一份到账务流水汇总表
		lists.stream().forEach(glPostUnreal -> glPostGroupSumList.add(unrealToSum(glPostUnreal)));
		if (BusiUtil.isNotNull(glPostGroupSumList)){
			int j = glPostGroupSumDao.insertAddBatch(glPostGroupSumList);
			if (BusiUtil.isNull(j)){
				throw Exceptions.createException("ONLINE0316");
			}
		}
	}

    /**
     * 获取处理的数据列表
     * @return 数据
     */
    private List<GlBranchChange> getDealData(){
        // Selects changes tied to the next run date through the selectByDate mapping, limited to
        // those not yet processed (petFlag N) and marked for adjustment (adjustFlag Y).
        Map<String, Object> queryParam = new HashMap<>();
        queryParam.put("effectDate", glSystemDao.getDate().getNextRunDate());
        queryParam.put("petFlag", N);
        queryParam.put("adjustFlag", Y);
        return glBranchChangeDao.selectList("selectByDate", queryParam);

    }
   /**
	* 代码功能描述：<br>
	* 账务处理
	* @param glChange 机构变更表信息
	* @param glAccts 机构下面的科目信息，包括控制科目在
	* @param mapFmBranch 机构信息
	* @return List<GlPostUnreal> 未记账信息表信息
	 */
	public List<GlPostUnreal> gererateUnreals(GlBranchChange glChange, List<GlAcct> glAccts, Map<String, GlFmBranch> mapFmBranch, Map<String, GlSubject> glSubjectMap, String redBlueInd) {
		List<GlPostUnreal> list = new ArrayList<>();
		GlSystem glSystem = glSystemDao.getDate();
		Date runDate = glSystem.getRunDate();
		String periodNo = glSystem.getPeriodNo();
		// One reference number per branch change, shared by every posting generated for it.
		String reference = GlSequences.getReferenceNo(BusiUtil.convertDate2Str(runDate));
		//以父亲节点为基准，查找新旧机构关系路径
		TwoTuple<List<String>,List<String>> twoTuple = glStor.getCommUpBranchPath(glChange.getParentBranch(), glChange.getNewBranch(), mapFmBranch);
		List<String> fristPathList = twoTuple.first;
		List<String> secondPathList = twoTuple.second;

		for (GlAcct glAcct : glAccts) {
			BigDecimal actualBal = glAcct.getActualBal();
			// Zero balances produce no postings.
			if (actualBal.compareTo(BigDecimal.ZERO) == 0) {
				continue;
			}
			String crDrIndOut = null;
			String crDrIndIn = null;
			BigDecimal amount = null;
			// In B mode amounts stay positive and the direction carries the sign: a balance of 100
			// gives out C, in D, amount 100, and -100 gives out D, in C, amount 100. In other
			// modes a balance of 100 gives out D, in C, amount -100.
			if (BusiUtil.isEquals(redBlueInd, "B")) {
				//对于红蓝字参数管理方式为B，金额以正数表示
				if (actualBal.compareTo(BigDecimal.ZERO)>0){
					crDrIndOut = C;
					crDrIndIn  = D;
				}else {
					crDrIndOut = D;
					crDrIndIn  = C;
				}
				amount = actualBal.abs();
			} else {
				//其他红蓝字参数管理方式，金额以负数表示
				if (actualBal.compareTo(BigDecimal.ZERO)>0){
					crDrIndOut = D;
					crDrIndIn  = C;
				}else {
					crDrIndOut = C;
					crDrIndIn  = D;
				}
			    amount = actualBal.abs().negate();

			}
			// 处理旧机构多级节点关系路径
			for (String branch:fristPathList){
				GlFmBranch reversalBranch = mapFmBranch.get(branch);
				if (BusiUtil.isNull(reversalBranch)){
					throw Exceptions.createException("ENGINE0004", new Object[]{branch});
				}
				list.add( generateGlPostUnreal(reversalBranch, glAcct, amount, reference, crDrIndOut,periodNo,runDate));
			}
			//处理新机构多级节点关系路径
			for(String branch : secondPathList){
				GlFmBranch accountBranch = mapFmBranch.get(branch);
				if (BusiUtil.isNull(accountBranch)){
					throw Exceptions.createException("ENGINE0004", new Object[]{branch});
				}
				list.add( generateGlPostUnreal(accountBranch, glAcct, amount, reference, crDrIndIn,periodNo,runDate));
			}
		}
		return list;
	}


    /**
     * 代码功能描述: 生成未记账表信息
     * @param glFmBranch 机构信息
     * @param glAcct 客户账户信息
     * @param amount 金额
     * @param reference 参考号
     * @param crDrInd 借贷方向标识
     * @param periodNo 会计期
     * @param runDate 运行时间
     * @return GlPostUnreal 未记账信息
     */
    public GlPostUnreal generateGlPostUnreal(GlFmBranch glFmBranch, GlAcct glAcct, BigDecimal amount, String reference, String crDrInd, String periodNo, Date runDate){
        GlPostUnreal glPostUnreal = new GlPostUnreal();
        Date date = new Date();
		// The transaction timestamp is taken from the current clock, not from the run date, in
		// yyyyMMdd HH:mm:ss format.
		String nowDate = new SimpleDateFormat("yyyyMMdd HH:mm:ss").format(date);
        glPostUnreal.setIndexId(GlSequences.getGlPostIndex());
        glPostUnreal.setGlIndexId(GlSequences.getGlPostIndex());
        glPostUnreal.setReference(reference);
        glPostUnreal.setBranch(glFmBranch.getBranch());
        glPostUnreal.setCcy(glAcct.getCcy());
        glPostUnreal.setGlCode(glAcct.getGlCode());
        glPostUnreal.setCrDrInd(crDrInd);
        glPostUnreal.setSeqNo(glAcct.getSeqNo());
        glPostUnreal.setAmount(amount);
        glPostUnreal.setStatus(STATUS_O);
        // The client number is the target branch's internal client, not a client on the account.
        glPostUnreal.setClientNo(glFmBranch.getInternalClient());
        glPostUnreal.setProfitCenter(glAcct.getProfitCenter());
        glPostUnreal.setSystemId(glAcct.getSystemId());
        glPostUnreal.setGroupClient(glAcct.getGroupClient());
        glPostUnreal.setPeriodNo(periodNo);
        glPostUnreal.setCompany(glAcct.getCompany());
        glPostUnreal.setSourceModule(GL);
        glPostUnreal.setPostDate(runDate);
        glPostUnreal.setValueDate(runDate);
        glPostUnreal.setNarrative(NARRATIVE);
		glPostUnreal.setTranTimestamp(nowDate);
		return glPostUnreal;
    }
	/**
	 * 代码功能描述: 将自我调整产生的GL_POST_UNREAL转换为GL_POST_GROUP_SUM数据
	 * @param glPostUnreal 未记账表对象
	 * @return GlPostGroupSum GlPostGroupSum
	 */
	public GlPostGroupSum unrealToSum (GlPostUnreal glPostUnreal){
		// Fields are copied by the converter first; the lines below set the key, source fields and
		// amounts explicitly.
		GlPostGroupSum glPostGroupSum  = GLPostUnrealToGlPostGroupSumConvert.INSTANCE.to(glPostUnreal);
		// 生成主键
		glPostGroupSum.setIndexId(GlSequences.getGlPostGroupSumIndexId());
		glPostGroupSum.setSourceBranch(glPostUnreal.getBranch());
		glPostGroupSum.setSourceSubjectCode(glPostUnreal.getGlCode());
		glPostGroupSum.setTranDate(glPostUnreal.getPostDate());
		glPostGroupSum.setPeriodNo(glPostUnreal.getPeriodNo());
		glPostGroupSum.setCompany(glPostUnreal.getCompany());

		// 是否未实现信息标识
		glPostGroupSum.setUnReal("Y");
		// 贷方发生额,贷方笔数
		if (BusiUtil.isEquals(glPostUnreal.getCrDrInd(), C)) {
			glPostGroupSum.setCrTranAmt(glPostUnreal.getAmount());
			glPostGroupSum.setDrTranAmt(BigDecimal.ZERO);
			glPostGroupSum.setCrTranCount(1);
			glPostGroupSum.setDrTranCount(0);
		} else {
			//借方发生额,借方笔数
			glPostGroupSum.setDrTranAmt(glPostUnreal.getAmount());
			glPostGroupSum.setCrTranAmt(BigDecimal.ZERO);
			glPostGroupSum.setCrTranCount(0);
			glPostGroupSum.setDrTranCount(1);
		}
		// The net amount is debit minus credit. A credit posting of 100 gives -100, and a debit
		// posting of 100 gives 100.
		glPostGroupSum.setAmount(glPostGroupSum.getDrTranAmt().subtract(glPostGroupSum.getCrTranAmt()));

		return glPostGroupSum;
	}
}

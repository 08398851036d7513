/*
 * Reads journal postings for one batch segment page by page, sums their signed amounts per posting
 * group, and inserts each sum as a balance-detail row tagged with the task run id. beforeSegment
 * deletes earlier rows for the same task run, date and branch, then loads three lookups into
 * step-context params: the I/R subject codes, product types by code, and source-system
 * definitions. writeChunk reads those params on every chunk, so beforeSegment must run first. A
 * posting is summed only if its GL code is in the subject list, its product type has
 * acctBalanceFlag "Y", and its source system's totalScoreCheckFlag is "LEDGER".
 */
package com.dalnovex.accounting.job.service.totalacctcheck;

import com.dalnovex.accounting.business.entry.AcMappingParamInitComponent;
import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.dbmodel.GlLedgerPostBalDetail;
import com.dalnovex.accounting.dbmodel.GlProdType;
import com.dalnovex.accounting.dbmodel.GlSourceSystemDef;
import com.dalnovex.accounting.dict.DataDict;
import com.dalnovex.accounting.engine.dao.impl.BsGlPostDao;
import com.dalnovex.accounting.engine.dao.impl.GlLedgerPostBalDetailDao;
import com.dalnovex.accounting.engine.dao.impl.GlProdTypeDao;
import com.dalnovex.accounting.engine.dao.impl.GlSubjectDao;
import com.dalnovex.accounting.job.base.AcSegmentConditionMap;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.comet.batch.exception.BatchException;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.RuntimeProperties;
import com.dalnovex.comet.batch.model.Segment;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 将日记账数据进行分组汇总、并插入到余额变动轨迹表中
 */
@Service("groupPostToLedgerDetailStep")
public class GroupPostToLedgerDetailStep extends BaseSegmentStep<BsGlPost, BsGlPost> {
	
	private static final Logger logger = LoggerFactory.getLogger(GroupPostToLedgerDetailStep.class);

	@Resource
	private GlStor glStor;
	
	@Resource
	private BsGlPostDao bsGlPostDao;

	@Resource
	private AcSegmentConditionMap acSegmentConditionMap;

	@Resource
	private GlSubjectDao glSubjectDao;

	@Resource
	private GlLedgerPostBalDetailDao glLedgerPostBalDetailDao;

	@Resource
	private GlProdTypeDao glProdTypeDao;

	@Resource
	private AcMappingParamInitComponent acMappingParamInitComponent;

	@Override
	public List<Segment> getSubSegmentList(StepContext stepContext) {
		// Stores the run date in the step context, then returns the step's segment as the only
		// sub-segment; with no segment, an empty list means no pages are read.
		Date runDate = glStor.getGlSystem().getRunDate();
		stepContext.setParam(DataDict.runDate.toString(), runDate);
		Segment segment = stepContext.getSegment();
		if(Objects.isNull(segment)) {
			return new ArrayList<>();
		} else {
			List<Segment> segments = new ArrayList<>();
			segments.add(segment);
			return segments;
		}
	}

	@Override
	public void getSegmentCondMap(PartitionContext partitionParam, Map<String, Object> map) {
		acSegmentConditionMap.setSegmentConditionMap(partitionParam, map);
	}

	@Override
	public void beforeSegment(StepContext stepContext) {
    	String taskRunId = stepContext.getExeId();
    	String branch = stepContext.getDataLocation().getNodeId();
    	Date nextRunDate = glStor.getGlSystem().getNextRunDate();
    	// glLedgerPostBalDetail数据业务日期为当前业务日期，处理前清除此数据
    	Date lastNextRunDate = DateUtils.getLastDay(nextRunDate);
		// The delete runs only for a non-empty task run id, so a rerun of the same task clears the
		// rows its earlier run inserted (writeChunk tags each row with this id) instead of
		// doubling them.
		if (Objects.nonNull(taskRunId) && taskRunId.length() != 0) {
			Map<String,Object> map = new HashMap<>(2);
			map.put("taskRunId", taskRunId);
			map.put(DataDict.runDate.toString(), lastNextRunDate);
			map.put("branch", branch);
			glLedgerPostBalDetailDao.delete("deleteByTaskRunId", map);
		}
		//找出科目类型为I或R的科目
		List<String> subjectCodeList = glSubjectDao.selectIOrRByGlType();
		//取出产品种类配置表，按产品种类存放
		Map<String, GlProdType> glProdTypes = glProdTypeDao.selectList(new GlProdType()).stream().
				collect(Collectors.toMap(GlProdType::getProdType, e -> e));
		// The product-type map was built with Collectors.toMap, which throws IllegalStateException
		// if two rows share a product type code, so each code must be unique in the table.
		stepContext.setParam("subjectCodeList",subjectCodeList);
		stepContext.setParam("glProdTypes",glProdTypes);
		// 判断某个系统是否需要做全量核算核对，添加参数
		Map<String, GlSourceSystemDef> glSourceSystemDefMap = acMappingParamInitComponent.dealGlSourceSystemDefMapping();
		// writeChunk looks this map up by a posting's system id; a system with no entry has all
		// its postings skipped.
		stepContext.setParam("glSourceSystemDefs", glSourceSystemDefMap);
	}
	
	/***
	 * 查询基表日记账
	 */
	@Override
	public List<BsGlPost> getPageList(StepContext stepContext) {
		logger.info("getPageList dataLocation[{}]", stepContext.getDataLocation().toString());
		Segment subSegment = stepContext.getSubSegment();
		RuntimeProperties runtimeProperties = stepContext.getRuntimeProperties();
		/* 获取每页大小 */
		runtimeProperties.getPageSize();
		try {
			// cometStart and cometEnd bound the key-field range of the current sub-segment, and
			// cometSqlType "page" selects the paged form of the query.
			Map<String, Object> map = new HashMap<>(4);
			/* 获取起始值 */
			map.put("cometStart", subSegment.getSegmentStart());
			/* 获取结束值 */
			map.put("cometEnd", subSegment.getSegmentEnd());
			/* 获取键字段 */
			map.put("cometKeyField", stepContext.getPartitionParam().getKeyField());
			/* 设置页面查询 */
            map.put("cometSqlType", "page");
			// The step context is passed as the partition context, so the shared segment
			// conditions are added to the query parameters.
			getSegmentCondMap(stepContext, map);
			logger.debug("getPageList查询传入参数 [{}]", map.toString());
			return bsGlPostDao.selectList("selectForGlLedgerPostBalDetailPageSize", map);
		} catch (Exception e) {
			// Any failure in building or running the query is rethrown as a BatchException
			// carrying the original message, which fails the segment.
			logger.error("分段执行异常{},{}", e.getMessage(),e);
			throw new BatchException("批量执行错误！错误信息：" + e.getMessage());
		}
	}
	
	/**
	 * 将分页读取的bsGlPost,按照ACCT_INTERNAL_KEY,BRANCH,SOURCE_BRANCH,BUSI_PROD,CCY,GL_CODE,AMT_TYPE,SYSTEM_ID,POST_DATE,BASE_ACCT_NO,ACCOUNTING_STATUS,PROD_TYPE,ACCT_CLIENT_NO来进行分组
	 * 如果分组key在集合中存在，则累加记录发生金额，如果分组key在集合中不存在，则直接添加key，形成分组结果。
	 */
	@Override
	public void writeChunk(StepContext batchContext, List<BsGlPost> bsGlPosts) {

		logger.info("GroupBsGlPostStep begin...");
		//存储分组汇总得到的分录信息
		List<GlLedgerPostBalDetail> glLedgerPostBalDetails =null;
		// A null or empty page writes nothing.
		if(BusiUtil.isNull(bsGlPosts)){
			return;
		}
		logger.debug("group begin, the bsGlPosts size is {}", bsGlPosts.size());
		//该集合用来作为分录汇总依据集合
		Map<String, GlLedgerPostBalDetail> glLedgerPostBalDetailMap=new HashMap<>();
		//存查找筛选的科目
		List<String> subjectCodeList = (List<String>) batchContext.getParam("subjectCodeList");
		//产品种类配置表
		Map<String,GlProdType> glProdTypes = (Map<String, GlProdType>) batchContext.getParam("glProdTypes");
		logger.debug("find glType is I or R subjectCode num [{}]", subjectCodeList.size());
		Map<String, GlSourceSystemDef> glSourceSystemDefs = (Map<String, GlSourceSystemDef>) batchContext.getParam("glSourceSystemDefs");
		// 对分页读取的基表日记账进行分组汇总
		for (BsGlPost bsGlPost : bsGlPosts) {
			logger.debug("the bsGlPost is {}",bsGlPost);
			logger.debug("the valueAddFlag is {}",bsGlPost.getValueAddedFlag());
			//科目在筛选范围内,产品种类不为空,且来源系统配置存在
			if(!BusiUtil.isNull(subjectCodeList) && subjectCodeList.contains(bsGlPost.getGlCode())
					  && !BusiUtil.isNull(bsGlPost.getProdType())
					  && !BusiUtil.isNull(glSourceSystemDefs.get(bsGlPost.getSystemId()))) {
				// A configured source system whose totalScoreCheckFlag is anything but "LEDGER" is
				// excluded from the ledger detail.
				if(BusiUtil.isNotNull(glSourceSystemDefs.get(bsGlPost.getSystemId())) &&
						!BusiUtil.isEquals("LEDGER", glSourceSystemDefs.get(bsGlPost.getSystemId()).getTotalScoreCheckFlag())) {
					continue;
				}
				// The product type must be present in the lookup loaded by beforeSegment with
				// acctBalanceFlag "Y"; otherwise the posting is skipped.
				boolean acctBalanceFlag = glProdTypes.containsKey(bsGlPost.getProdType()) && "Y".equals(glProdTypes.get(bsGlPost.getProdType()).getAcctBalanceFlag());
				logger.debug("acctBalanceFlag : {}",acctBalanceFlag);
				if(!acctBalanceFlag){
					continue;
				}
				// Postings whose 13 fields all match share a key and collapse into one detail row;
				// the fields are joined with no separator.
				String key = bsGlPost.getAcctInternalKey() + bsGlPost.getBranch() + bsGlPost.getSourceBranch() + bsGlPost.getBusiProd()
						+ bsGlPost.getCcy() + bsGlPost.getGlCode() + bsGlPost.getAmtType() + bsGlPost.getSystemId() + bsGlPost.getPostDate()
						+ bsGlPost.getBaseAcctNo() + bsGlPost.getAccountingStatus() + bsGlPost.getProdType() + bsGlPost.getAcctClientNo();
				logger.debug("the key is {}",key);
				// Debits add and credits subtract, so for one key a D posting of 100 followed by a
				// C posting of 30 leaves an amount of 70.
				if (glLedgerPostBalDetailMap.containsKey(key)) {
					GlLedgerPostBalDetail ledgerPostBalDetail = glLedgerPostBalDetailMap.get(key);
					//借方累加，贷方减少
					if (BusiUtil.isEquals(bsGlPost.getCrDrInd(), "D")) {
						ledgerPostBalDetail.setAmount(ledgerPostBalDetail.getAmount().add(bsGlPost.getAmount()));
					} else if (BusiUtil.isEquals(bsGlPost.getCrDrInd(), "C")) {
						ledgerPostBalDetail.setAmount(ledgerPostBalDetail.getAmount().subtract(bsGlPost.getAmount()));
					} else {
						// Any indicator other than D or C throws SERVICE0016 and aborts the whole
						// chunk before anything is inserted.
						throw Exceptions.createException("SERVICE0016", bsGlPost.toString(),bsGlPost.getCrDrInd());
					}
					//累加后的结果重新放入map中
					glLedgerPostBalDetailMap.put(key, ledgerPostBalDetail);
				} else {
					//map中没有该key，则需要add key，生成累加的余额分录明细
					GlLedgerPostBalDetail glLedgerPostBalDetail = new GlLedgerPostBalDetail();
					glLedgerPostBalDetail.setAcctInternalKey(bsGlPost.getAcctInternalKey());
					// The detail's branch is the posting's source branch, and its accounting
					// branch is the posting's branch; the update step keys balances on this branch
					// value.
					glLedgerPostBalDetail.setBranch(bsGlPost.getSourceBranch());
					glLedgerPostBalDetail.setAcctClientNo(bsGlPost.getAcctClientNo());
					glLedgerPostBalDetail.setAccountingBranch(bsGlPost.getBranch());
					glLedgerPostBalDetail.setBusiProd(bsGlPost.getBusiProd());
					glLedgerPostBalDetail.setCcy(bsGlPost.getCcy());
					glLedgerPostBalDetail.setGlCode(bsGlPost.getGlCode());
					glLedgerPostBalDetail.setAmtType(bsGlPost.getAmtType());
					glLedgerPostBalDetail.setSystemId(bsGlPost.getSystemId());
					glLedgerPostBalDetail.setTranDate(bsGlPost.getPostDate());
					glLedgerPostBalDetail.setBaseAcctNo(bsGlPost.getBaseAcctNo());
					// Status "O" marks the detail as not yet applied; the balance update step sets
					// it to "P" once the amount is folded into the balance table.
					glLedgerPostBalDetail.setStatus("O");
					glLedgerPostBalDetail.setAccountingStatus(bsGlPost.getAccountingStatus());
					// The task run id lets beforeSegment of a later run of the same task delete
					// these rows.
					glLedgerPostBalDetail.setTaskRunId(batchContext.getExeId());
					//产品种类
					glLedgerPostBalDetail.setProdType(bsGlPost.getProdType());
					// 营销产品取业务产品
					glLedgerPostBalDetail.setMarketingProd(bsGlPost.getBusiProd());
					//借方累加，贷方减少
					if (BusiUtil.isEquals(bsGlPost.getCrDrInd(), "D")) {
						glLedgerPostBalDetail.setAmount(bsGlPost.getAmount());
					} else if (BusiUtil.isEquals(bsGlPost.getCrDrInd(), "C")) {
						glLedgerPostBalDetail.setAmount(bsGlPost.getAmount().negate());
					} else {
						throw Exceptions.createException("SERVICE0016", bsGlPost.toString(),bsGlPost.getCrDrInd());
					}
					glLedgerPostBalDetailMap.put(key, glLedgerPostBalDetail);
				}
			}
		}
		//分组之后得到的分录汇总结果集
		glLedgerPostBalDetails = glLedgerPostBalDetailMap.values().stream().collect(Collectors.toList());
		//插入累加的分录明细
		if(BusiUtil.isNotNull(glLedgerPostBalDetails)&&!glLedgerPostBalDetails.isEmpty()){
			logger.debug("multGroup insert begin, the glMultGroupList size is {}", glLedgerPostBalDetails.size());
			int size = glLedgerPostBalDetails.size();
			//生成明细序号序列
			List<Long> seqs = GlSequences.getGlLedgerPostBalDetailIndexs(size);
			for (int i = 0; i < size; i++) {
				glLedgerPostBalDetails.get(i).setIndexId(seqs.get(i));
			}
			// All grouped rows of this chunk are inserted in one batch.
			glLedgerPostBalDetailDao.insertAddBatch(glLedgerPostBalDetails);
		}
	}
}

/*
 * Runs a segmented batch step that turns transaction history rows into general-ledger postings.
 * beforeSegment clears pending rows through ungenPostComponent, builds a GenPostCacheEntry from
 * the mapping parameters and glStor's system record, and stores it in the step context with the
 * company's business unit; writeChunk reads both back, so beforeSegment must run before any chunk
 * is written. getSegmentList returns no segments while a file-check row with end flag "I" matches
 * the system and run date, and otherwise asks the batch DAO for key ranges. Each chunk writes its
 * postings and updated history flags in one new transaction, then stores rows that failed as error
 * history.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.business.entry.AcMappingParamInitComponent;
import com.dalnovex.accounting.business.entry.GenPostCacheEntry;
import com.dalnovex.accounting.common.GlErrorCommon;
import com.dalnovex.accounting.common.GlIndexCommon;
import com.dalnovex.accounting.convert.BsGLPostToGlPostConvert;
import com.dalnovex.accounting.convert.GlTranHistToGlUngenPostConvert;
import com.dalnovex.accounting.convert.UnGenPostHistToGlErrorTranHistConvert;
import com.dalnovex.accounting.dbmodel.BsFileCheck;
import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.dbmodel.BsGlTranHist;
import com.dalnovex.accounting.dbmodel.GlErrorTranHist;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dbmodel.GlUngenpostHist;
import com.dalnovex.accounting.dict.DataDict;
import com.dalnovex.accounting.engine.GenPostComponent;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDao;
import com.dalnovex.accounting.engine.dao.impl.BsGlPostDao;
import com.dalnovex.accounting.engine.dao.impl.BsGlTranHistDao;
import com.dalnovex.accounting.engine.dao.impl.GlErrorTranHistDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.model.AcMappingParamOutPut;
import com.dalnovex.accounting.param.dao.GlCompanyDao;
import com.dalnovex.accounting.settle.api.SettleFacade;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.UngenPostComponent;
import com.dalnovex.comet.batch.constant.DbTypeHelper;
import com.dalnovex.comet.batch.model.DataLocation;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.Segment;
import com.dalnovex.comet.batch.model.StepContext;
import com.dalnovex.comet.batch.spring.batch.helper.JobParameterHelper;
import com.dalnovex.comet.commons.exception.BusinessException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

/**
  * <pre>
  * <b>生成明细流水批量</b>
  * <b>说明：</b>
  *         1、生成明细流水批量步骤
  * </pre>
  */
@Service("genSystemPostStep")
public class GenSystemPostStep extends BaseSegmentStep<BsGlTranHist, BsGlTranHist> {

	private static final Logger log = LoggerFactory.getLogger(GenSystemPostStep.class);
	private static final String SETTLED = "SETTLED";

	@Resource
	private UngenPostComponent ungenPostComponent;
	@Resource
	private GenPostComponent genPostComponent;
	// dao类注入
	@Resource
	private BsGlPostDao bsGlPostDao;
	@Resource
	private BsGlTranHistDao bsGlTranHistDao;
	@Resource
	private GlErrorTranHistDao glErrorTranHistDao;

	// 事务管理器
	@Resource
	private PlatformTransactionManager transactionManager;

	/**
	 * Used by writeChunk to prepare posting rows and error rows just before each batch insert.
	 */
	@Resource
	private GlIndexCommon glIndexCommon;

	@Resource
	private GlErrorCommon glErrorCommon;

	@Resource
	private AcMappingParamInitComponent acMappingParamInitComponent;

	@Resource
	private BsFileCheckDao bsFileCheckdao;

	@Resource
	private GlStor glStor;

	@Resource
	private SettleFacade settleFacade;

	@Resource
	private GlCompanyDao glCompanyDao;

	@Resource
	private GlSystemDao glSystemDao;

	/**
	 * Prepares state shared by the whole step; the "genPostCacheEntry" and "businessUnit" params
	 * set here are cast back in writeChunk for every row.
	 */
	@Override
	public void beforeSegment(StepContext batchContext) {
		log.info("GenPostStep.......preBatchStep");
		// Start time in milliseconds, read by afterSegment to log the elapsed time.
		batchContext.setParam("StartDate", System.currentTimeMillis());
		log.info("GenPostStep.......JobId=" + JobParameterHelper.get("jobId"));
		/**
		 * 清理待生成明细流水表
		 */
		ungenPostComponent.deleteUngenPost();
		/**
		 * 初始化映射参数
		 */
		AcMappingParamOutPut params = acMappingParamInitComponent.init();
		/**
		 * 构造本次批量需要用到的缓存实体genPostCacheEntry
		 */
		GenPostCacheEntry genPostCacheEntry = new GenPostCacheEntry(params, glStor.getGlSystem());
		batchContext.setParam("genPostCacheEntry", genPostCacheEntry);

		// The business unit is looked up from the company on the record returned by glSystemDao,
		// which is a separate read from the glStor record used for the cache entry above.
		GlSystem glSystem = glSystemDao.selectGlSystem();
		String cnyBusinessUnit = glCompanyDao.selectCnyBusinessUnit(glSystem.getCompany());
		batchContext.setParam("businessUnit", cnyBusinessUnit);
	}

	/**
	 * 分段方法
	 * 
	 * @param partitionContext
	 *            分段上下文
	 * @param dataLocation
	 *            分段数据定位元素
	 * @return 分段列表
	 */
	public List<Segment> getSegmentList(PartitionContext partitionContext, DataLocation dataLocation) {
		// getSegmentCondMap fills this map with the query conditions, and the run date is read
		// back from it under the DataDict.runDate key.
		Map<String, Object> map = new HashMap<>();
		
		String systemId=(String)partitionContext.getParam("systemId");
		
		// 将查询条件放入Map中
		getSegmentCondMap(partitionContext, map);

		// 单系统分录批量，批量数据分段获取前调用
		BsFileCheck batchFileCheck = new BsFileCheck();
		// The file-check probe uses the system id from the partition params, end flag "I" and the
		// run date; if any row matches, an empty list is returned and nothing is segmented for
		// this system on this run.
		batchFileCheck.setSystemId(systemId);
		batchFileCheck.setEndFlag("I");
		batchFileCheck.setTranDate((Date) map.get(DataDict.runDate.toString()));

		List<BsFileCheck> batchFileCheckList = bsFileCheckdao.selectList("selectBatchFileCheck", batchFileCheck);
		if (BusiUtil.isNotNull(batchFileCheckList)) {
			return new ArrayList<Segment>();
		}

		String tableId = dataLocation.getTableId();
		String nodeId = dataLocation.getNodeId();
		log.info("GetSegmentList dataLocation:[{}]", dataLocation);
		log.info("单系统-分录生成专用,BatchFileCheck:[{}]", batchFileCheck.toString());
		List<Segment> segments;
		try {
			// 分段字段
			map.put("cometKeyField", convertKeyField(partitionContext.getPartitionParam().getKeyField()));
			// 指定MapperXML使用的sql类型
			map.put("cometSqlType", "segment");
			if (tableId != null) {
				map.put("cometTableId", tableId);
			}
			log.info("GetSegmentList 查询传入参数:[{}]", map.toString());
			// hintManager is bound to this node and table before the query and closed in finally,
			// so the binding is released whether the query succeeds or throws.
			hintManager.getInstance(nodeId, tableId);
			List<Map<String, Object>> list = cometBatchDao.selectSegmentList(getNamePace(partitionContext.getStepName()),
					map, partitionContext.getPartitionParam().getSegmentSize());
			segments = mapToSegment(list);
		} catch (Exception e) {
			// The exception is logged and rethrown unchanged to the caller.
			log.error("分段执行异常-GetSegmentList-[{}]-[{}]", e.getMessage(), e);
			throw e;
		} finally {
			hintManager.close();
		}
		return segments;
	}

	/**
	 * Each row ends either skipped with flag "S", turned into postings with flag "S", or flagged
	 * "F" and queued as an ungenerated record; updateBatchForEod later writes these flags back for
	 * every row in the chunk.
	 */
	@Override
	public void writeChunk(StepContext batchContext, List<BsGlTranHist> bsGlTranHists) {
		List<GlUngenpostHist> unGenPostLists = new ArrayList<GlUngenpostHist>();
		List<BsGlPost> glPostList = new ArrayList<BsGlPost>();
		if (!bsGlTranHists.isEmpty()) {
			GenPostCacheEntry genPostCacheEntry = (GenPostCacheEntry) batchContext.getParam("genPostCacheEntry");
			AcMappingParamOutPut params = genPostCacheEntry.getAcMappingParamOutPut();
			for (BsGlTranHist bsGlTranHistPo : bsGlTranHists) {
				// A row that matches a no-generation rule, or whose amount compares equal to zero,
				// keeps flag "S" with no postings; compareTo is used so 0 and 0.00 both count as
				// zero, and the rule check runs before the amount is read.
				try {
					// 金额为0或符合免生成规则的，不生成分录
					if (genPostComponent.isNogenRule(bsGlTranHistPo, params.getNoGenRules())
							|| bsGlTranHistPo.getAmount().compareTo(BigDecimal.ZERO) == 0) {
						if (log.isDebugEnabled()) {
							log.debug("免生成分录......." + bsGlTranHistPo.getGlSeqNo());
						}
						bsGlTranHistPo.setPostFlag("S");
						continue;
					}
					// Postings are built from the cached mapping data and the business unit stored
					// by beforeSegment.
					List<BsGlPost> glPosts = genPostComponent.dealGlTranHist(bsGlTranHistPo, genPostCacheEntry,
							(String) batchContext.getParam("businessUnit"));
					// When multi-settlement applies, the settlement facade's entries are converted
					// and added ahead of the row's own postings, so both sets are inserted.
					if (genPostComponent.isGenMultilSettle(glPosts, params)) {
						glPostList.addAll(
								BsGLPostToGlPostConvert.INSTANCE.from(settleFacade.settle(bsGlTranHistPo, glPosts)));
					}
					glPostList.addAll(glPosts);
					bsGlTranHistPo.setPostFlag("S");
				} catch (BusinessException ex) {
					bsGlTranHistPo.setPostFlag("F");
					GlUngenpostHist glUngenpostHist = GlTranHistToGlUngenPostConvert.INSTANCE
							.to(bsGlTranHistPo);
					glUngenpostHist.setErrorDesc(glErrorCommon.getErrorMessage(ex));
					unGenPostLists.add(glUngenpostHist);
				}
			}
		}

		// REQUIRES_NEW suspends any surrounding transaction, so the chunk's postings and flag
		// updates commit or roll back together on their own.
		TransactionDefinition definition = new DefaultTransactionDefinition(
				TransactionDefinition.PROPAGATION_REQUIRES_NEW);
		TransactionStatus transactionStatus = transactionManager.getTransaction(definition);
		try {
			if (BusiUtil.isNotNull(glPostList)) {
				// Every new posting starts with balance deal flag "N" before indexes are added and
				// the rows inserted.
				glPostList.forEach(e -> e.setBalanceDealFlag("N"));
				bsGlPostDao.insertAddBatch(glIndexCommon.addBatchGlPostIndex(glPostList));
			}
			// History rows are updated even when no postings were produced, so skipped and failed
			// rows still get their flags saved.
			bsGlTranHistDao.updateAddBatch("updateBatchForEod", bsGlTranHists);
			transactionManager.commit(transactionStatus);
		} catch (Exception e) {
			// Rollback comes before the rethrow so no partial postings or flag updates remain.
			transactionManager.rollback(transactionStatus);
			throw e;
		}

		// Error history is written after the commit and outside that transaction, so a failure
		// here does not undo postings already committed.
		if (BusiUtil.isNotNull(unGenPostLists)) {
			List<GlErrorTranHist> glErrorTranHists = UnGenPostHistToGlErrorTranHistConvert.INSTANCE
					.from(unGenPostLists);
			glIndexCommon.addGlErrorTranHistIndex(glErrorTranHists);
			glErrorTranHistDao.insertAddBatch(glErrorTranHists);
		}
	}

	/**
	 * Logs the milliseconds since the start time saved in beforeSegment; any exception here,
	 * including a missing start time, is swallowed so timing never fails the step.
	 */
	@Override
	public void afterSegment(StepContext batchContext) {
		try {
			Long end = System.currentTimeMillis();
			Long start = (Long) batchContext.getParam("StartDate");
			Long elapsed = end - start;
			log.error("GenPostStep.......afterSegment  haoshi！！！！！" + elapsed);
		} catch (Exception e) {

		}
	}

	/***
	 * 分段字段兼容oracle数据库和mysql数据库
	 * 
	 * @param keyFields
	 * @return
	 */
	private String convertKeyField(String keyFields) {
		// A composite key such as "a,b" becomes "concat(a,b)" on MySQL and "(a||b)" on Oracle so
		// it can be segmented as one expression; a single field, or any other database type, is
		// returned as given.
		if (keyFields.contains(",")) {
			if (DbTypeHelper.DbType().equalsIgnoreCase("mysql")) {
				return "concat(" + keyFields + ")";
			} else if (DbTypeHelper.DbType().equalsIgnoreCase("oracle")) {
				return "(" + keyFields.replace(",", "||") + ")";
			}
		}
		return keyFields;
	}

	/**
	 * segmentList结果转换方法
	 * 
	 * @param list
	 *            分段列表
	 * @return 分段对象列表
	 */
	private List<Segment> mapToSegment(List<Map<String, Object>> list) {
		// Each row must carry SEGMENT_START, SEGMENT_END and SEGMENT_ROW_COUNT; the count is
		// parsed from its string form, so 500 or "500" both give 500, while a missing count
		// becomes "null" and parseInt throws.
		List<Segment> list1 = new ArrayList<>();
		for (Map<String, Object> map : list) {
			Segment segment = new Segment((Comparable) map.get("SEGMENT_START"),
					(Comparable) map.get("SEGMENT_END"),
					Integer.parseInt(String.valueOf(map.get("SEGMENT_ROW_COUNT"))));
			list1.add(segment);
		}
		return list1;
	}

}

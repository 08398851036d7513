/*
 * Imports posting entries from a per-node file in pages, keeps the entries not yet posted and
 * records failed ones in error history. The node id from getNodeIdList is used by getPageList as
 * the local file name; it reads one page of BsGlPost rows from that file and stores the read
 * outcome in the step context as "batchFileCheckDetail" and "batchFileCheck". writeChunk then
 * converts each entry, skips any that match an existing "POST" entry, saves the new ones as source
 * entries and writes them to error-history cleanup, grouping and batch insert in that order.
 * beforePartition, beforeSegment and afterSegment pass this step's group and file types to the
 * inherited batch components.
 */
package com.dalnovex.accounting.job.service.eodfile;

import com.dalnovex.accounting.business.entry.AcMappingParamInitComponent;
import com.dalnovex.accounting.common.GlIndexCommon;
import com.dalnovex.accounting.convert.BsGlPostToGlErrorPostHistConvert;
import com.dalnovex.accounting.dbmodel.BsFileCheck;
import com.dalnovex.accounting.dbmodel.BsFileCheckDetail;
import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.dbmodel.BsGlPostSource;
import com.dalnovex.accounting.dbmodel.GlErrorPostHist;
import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.engine.GroupInpBsGlPostComponent;
import com.dalnovex.accounting.engine.api.EntryService;
import com.dalnovex.accounting.engine.api.GlSystemMappingService;
import com.dalnovex.accounting.engine.convert.BsGlPostSourceToBsGlPostConvert;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDetailDao;
import com.dalnovex.accounting.engine.dao.impl.BsGlPostDao;
import com.dalnovex.accounting.engine.dao.impl.GlErrorPostHistDao;
import com.dalnovex.accounting.job.base.BatchFileDetailCheckComponent;
import com.dalnovex.accounting.job.mq.MqGlPostComponent;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.ErrorUtil;
import com.dalnovex.comet.batch.model.DataLocation;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.PartitionParam;
import com.dalnovex.comet.batch.model.StepContext;
import com.dalnovex.comet.batch.util.FileUtil;
import com.dalnovex.comet.cache.util.RedisUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("inpPostCheckDetailImportStep")
public class InpPostCheckDetailImportStep extends BatchFileDetailCheckComponent<BsGlPost, BsGlPost> {

	private static final Logger log = LoggerFactory.getLogger(InpPostCheckDetailImportStep.class);

	/**
	 * Maximum stored length of an error description; a 1,200-character exception message is cut to
	 * its first 900 characters in both getPageList and writeChunk.
	 */
	public static final int INT = 900;

	@Resource
	private RedisUtil redisUtil;

	@Resource
	private BsGlPostDao bsGlPostDao;

	@Resource
	private MqGlPostComponent mqGlPostComponent;
	@Resource
	private GlErrorPostHistDao glErrorPostHistDao;

	@Resource
	private BsFileCheckDetailDao bsFileCheckDetailDao;
	@Resource
	private GlStor glStor;

	@Resource
	private GlIndexCommon glIndexCommon;

	@Resource
	private GroupInpBsGlPostComponent groupInpBsGlPostComponent;
	@Resource
	private EntryService entryService;
	@Resource
	private AcMappingParamInitComponent acMappingParamInitComponent;

	@Resource
	private GlSystemMappingService glSystemMappingService;


	/**
	 * Partitions by the "systemId" context parameter under the "POST" group.
	 */
	public void beforePartition(PartitionContext batchContext) {
		String systemId = (String) batchContext.getParam("systemId");
		beforeSegmentGroupComponent(batchContext, "POST", systemId);
	}

	/**
	 * Nodes come from the base component for busi type "INP_POST_HIST"; getPageList later uses
	 * each node id as a file name.
	 */
	public List<String> getNodeIdList(PartitionContext partitionContext, String centerId) {
		return getNodeListComponent(partitionContext, "INP_POST_HIST");
	}

	@Override
	public void beforeSegment(StepContext batchContext) {
		preBatchStepComponent(batchContext);
	}

	/**
	 * On a read failure the page is returned empty, the detail record gets status "F" and a
	 * truncated error, and the parent check gets end flag "F"; on success the detail gets status
	 * "S" and the number of rows read.
	 */
	public List<BsGlPost> getPageList(StepContext batchContext, int offset) {
		DataLocation dataLocation = batchContext.getDataLocation();
		String node = dataLocation.getNodeId();
		log.info("获取PageList开始node={},tableId={}，stepName={}", new Object[]{
				node, dataLocation.getTableId(), batchContext.getStepName()});
		List<BsGlPost> bsGlPostPoList = new ArrayList<>();

		BsFileCheckDetail bsFileCheckDetail = new BsFileCheckDetail();
		bsFileCheckDetail.setLocalFileName(node);
		// Fetches the check-detail record selected by "selectMaxByFileName" for this file; its seq
		// no links the parent BsFileCheck built below.
		BsFileCheckDetail bsFileCheckDetailOne = bsFileCheckDetailDao.selectOne("selectMaxByFileName", bsFileCheckDetail);
		Date now = new Date();
		bsFileCheckDetailOne.setEndDate(now);
		BsFileCheck bsFileCheckOne = new BsFileCheck();
		bsFileCheckOne.setSeqNo(bsFileCheckDetailOne.getSeqNo());
		bsFileCheckOne.setEndDate(now);

		// Reads from the given offset, up to the runtime page size.
		try {
			bsGlPostPoList = FileUtil.readFileToList(node, BsGlPost.class
					, offset, batchContext.getRuntimeProperties().getPageSize());
			bsFileCheckDetailOne.setStatus("S");
			bsFileCheckDetailOne.setNum(bsGlPostPoList.size());
		} catch (Exception e) {
			bsFileCheckDetailOne.setStatus("F");
			bsFileCheckOne.setEndFlag("F");
			String errorDesc = ErrorUtil.formatExceptionMessage(e);
			bsFileCheckDetailOne.setErrorDesc(errorDesc);
			if (bsFileCheckDetailOne.getErrorDesc().length() > INT) {
				bsFileCheckDetailOne.setErrorDesc(bsFileCheckDetailOne.getErrorDesc().substring(0, INT));
			}
		}
		// Both records are stored whether the read succeeded or failed, so the context always
		// carries this page's outcome.
		batchContext.setParam("batchFileCheckDetail", bsFileCheckDetailOne);
		batchContext.setParam("batchFileCheck", bsFileCheckOne);
		return bsGlPostPoList;
	}

	protected void getSegmentCondMap(PartitionParam partitionParam, Map<String, Object> map) {

	}

	@Override
	public void afterSegment(StepContext batchContext) {
		afterBatchStepComponent(batchContext, "INP_SUM_POST_HIST");
	}

	public void writeChunk(StepContext batchContext, List<BsGlPost> items) {

		glStor.getGlSystem().getRunDate();

		List<BsGlPost> bsGlPostPos = new ArrayList<>();
		List<GlErrorPostHist> glErrorPostHists = new ArrayList<>();
		// The branch map is loaded once per chunk and shared by every entry conversion below.
		Map<String, GlFmBranch> fmBranchMap = acMappingParamInitComponent.dealGlBranch();

		for (BsGlPost bsGlPost : items) {
			try {
				BsGlPostSource bsGlPostSource = BsGlPostSourceToBsGlPostConvert.INSTANCE.from(bsGlPost);
				// bsGlPost is reassigned here, so if a later line throws, the error row is built
				// from the converted entry; if conversion itself throws, it is built from the raw
				// file row.
				bsGlPost = entryService.convertEntry(bsGlPostSource, fmBranchMap);

				// Probe matching existing entries on post date, reference, GL code, debit/credit
				// indicator, amount and data type "POST"; any match means the entry was already
				// posted and it is skipped.
				BsGlPost bsGlPostPo = new BsGlPost();
				bsGlPostPo.setPostDate(bsGlPost.getPostDate());
				bsGlPostPo.setReference(bsGlPost.getReference());
				bsGlPostPo.setGlCode(bsGlPost.getGlCode());
				bsGlPostPo.setCrDrInd(bsGlPost.getCrDrInd());
				bsGlPostPo.setAmount(bsGlPost.getAmount());
				bsGlPostPo.setDataType("POST");
				// 已记账的分录不再重复入账
				List<BsGlPost> postExistList = bsGlPostDao.selectList(bsGlPostPo);
				if (BusiUtil.isNull(postExistList)) {
					bsGlPost.setDataFlag("INP");
					bsGlPost.setDataType("POST");
					bsGlPost.setStatus("O");
					bsGlPost.setReference(bsGlPost.getReference());
					entryService.saveSourceEntry(BsGlPostSourceToBsGlPostConvert.INSTANCE.from(Collections.singletonList(bsGlPost)));
					bsGlPostPos.add(bsGlPost);
				}
			} catch (Exception e) {
				GlErrorPostHist glErrorPostHist = BsGlPostToGlErrorPostHistConvert.INSTANCE.to(bsGlPost);
				String errorDesc = ErrorUtil.formatExceptionMessage(e);
				glErrorPostHist.setErrorDesc(errorDesc);
				if (glErrorPostHist.getErrorDesc().length() > INT) {
					glErrorPostHist.setErrorDesc(glErrorPostHist.getErrorDesc().substring(0, INT));
				}
				glErrorPostHists.add(glErrorPostHist);
			}
		}
		// 存在错误分录时标记导入失败
		if (BusiUtil.isNotNull(glErrorPostHists) && !glErrorPostHists.isEmpty()) {
			// Marks the step's "status" parameter false when any entry in the chunk failed.
			Boolean status = false;
			batchContext.setParam("status", status);
			// Error rows selected by "deleteBySeqNo" are deleted before the new ones get indexes
			// and are inserted, so a rerun replaces them instead of adding duplicates.
			glErrorPostHistDao.deleteAddBatch("deleteBySeqNo", glErrorPostHists);
			glIndexCommon.addGlErrorPostHistIndex(glErrorPostHists);
			glErrorPostHistDao.insertAddBatch(glErrorPostHists);
		}

		if (BusiUtil.isNotNull(bsGlPostPos) && !bsGlPostPos.isEmpty()) {
			// Successful entries are converted to error-history form only to delete error rows
			// left for them by an earlier failed run.
			List<GlErrorPostHist> glErrorTranHistList = BsGlPostToGlErrorPostHistConvert.INSTANCE.to(bsGlPostPos);
			glErrorPostHistDao.deleteAddBatch("deleteBySeqNo", glErrorTranHistList);
			if (BusiUtil.isNotNull(bsGlPostPos)) {
				// Index ids are assigned before grouping; entries still without one get a sequence
				// value below.
				List<BsGlPost> bsGlPostDaytime = glIndexCommon.addBatchGlPostIndex(bsGlPostPos);

				// A grouping failure is logged and rethrown, so the entries are not inserted below.
				try {
					groupInpBsGlPostComponent.groupForPostTmpAndPostGroup(bsGlPostDaytime);
				} catch (Exception e) {
					log.error("mq分录流水接取累计过账异常_{},{}", e.getMessage(), e);
					throw e;
				}

				bsGlPostDaytime.stream().forEach(bsGlPost -> {
					// 未分配索引号时补充序列号
					if (Objects.isNull(bsGlPost.getIndexId())) {
						bsGlPost.setIndexId(GlSequences.getBsGlPostIndex());
					}
					// The system id is replaced by its mapped value just before the batch insert.
					bsGlPost.setSystemId(glSystemMappingService.postIdListSystemMapping(bsGlPost.getSystemId()));
				});
				bsGlPostDao.insertAddBatch(bsGlPostDaytime);
			}
		}
	}
}

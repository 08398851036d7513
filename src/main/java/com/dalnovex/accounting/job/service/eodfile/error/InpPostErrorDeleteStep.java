/*
 * Reloads general ledger posts from a day-end file whose earlier posting failed, and posts those
 * not yet recorded. The batch base class drives it: getNodeIdList picks the nodes, getPageList
 * reads one page of the local file per call, and writeChunk maps each item, checks it against the
 * posts table, inserts the new ones and deletes their error history rows. A Redis set holds one
 * key per posted item, so items posted by an earlier chunk or run are skipped before any lookup.
 * Items that throw go to the error history table, and the context flag "status" records whether
 * any chunk had such failures.
 */
package com.dalnovex.accounting.job.service.eodfile.error;

import com.dalnovex.accounting.business.entry.AcMappingParamInitComponent;
import com.dalnovex.accounting.common.GlIndexCommon;
import com.dalnovex.accounting.convert.BsGlPostToGlErrorPostHistConvert;
import com.dalnovex.accounting.dbmodel.BsFileCheckDetail;
import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.dbmodel.BsGlPostSource;
import com.dalnovex.accounting.dbmodel.GlErrorPostHist;
import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.dict.AcMqDict;
import com.dalnovex.accounting.engine.api.EntryService;
import com.dalnovex.accounting.engine.api.GlSystemMappingService;
import com.dalnovex.accounting.engine.convert.BsGlPostSourceToBsGlPostConvert;
import com.dalnovex.accounting.engine.dao.impl.BsGlPostDao;
import com.dalnovex.accounting.engine.dao.impl.GlErrorPostHistDao;
import com.dalnovex.accounting.job.base.BatchInpErrorTranDeleteCompant;
import com.dalnovex.accounting.job.mq.MqGlPostComponent;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.ErrorUtil;
import com.dalnovex.comet.batch.model.DataLocation;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.StepContext;
import com.dalnovex.comet.batch.util.FileUtil;
import com.dalnovex.comet.cache.util.RedisUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("inpPostErrorDeleteStep")
public class InpPostErrorDeleteStep extends BatchInpErrorTranDeleteCompant<BsGlPost, BsGlPost> {

	private static final Logger log = LoggerFactory.getLogger(InpPostErrorDeleteStep.class);

	/**
	 * Cap on the file-check error text stored when a page cannot be read.
	 */
	public static final int LENGTH = 900;

	/**
	 * Cap on the stack-trace text stored for each failed item in the error history.
	 */
	public static final int ERROR_LENGTH = 4000;

	/**
	 * Reads and writes the set under the MQ_AC key, which holds one key per posted item; it is
	 * read before each item and written after the chunk's inserts.
	 */
	@Resource
	private RedisUtil redisUtil;

	@Resource
	private BsGlPostDao bsGlPostDao;

	@Resource
	private MqGlPostComponent mqGlPostComponent;

	@Resource
	private GlErrorPostHistDao glErrorPostHistDao;

	@Resource
	private GlIndexCommon glIndexCommon;

	@Resource
	private EntryService entryService;

	@Resource
	private AcMappingParamInitComponent acMappingParamInitComponent;

	@Resource
	private GlSystemMappingService glSystemMappingService;

	@Override
	public void beforeSegment(StepContext batchContext) {
		preBatchStepCompant(batchContext);
	}

	public void afterSegment(StepContext batchContext) {
		afterBatchStepCompant(batchContext);
	}

	/**
	 * Reads the page starting at offset, with the runtime page size, into BsGlPost rows. The
	 * file-check record in the context is updated either way: on success the status is S and num
	 * is this page's row count; on any exception the status is F with the formatted message, and
	 * the empty list leaves the chunk nothing to write.
	 */
	public List<BsGlPost> getPageList(StepContext batchContext, int offset) {
		DataLocation dataLocation = batchContext.getDataLocation();
		log.info("获取PageList开始node={},tableId={}，stepName={}", dataLocation.getNodeId(), dataLocation.getTableId(), batchContext.getStepName());

		List<BsGlPost> bsGlPostPoList = new ArrayList<>();

		BsFileCheckDetail fileCheckPo = (BsFileCheckDetail) batchContext.getParam("batchFileCheckDetail");
		String localDownPath = fileCheckPo.getLocalFileName();
		try {
			bsGlPostPoList = FileUtil.readFileToList(localDownPath, BsGlPost.class, offset, batchContext.getRuntimeProperties().getPageSize());
			fileCheckPo.setStatus("S");
			fileCheckPo.setNum(bsGlPostPoList.size());
			batchContext.setParam("batchFileCheckDetail", fileCheckPo);
		} catch (Exception e) {
			fileCheckPo.setStatus("F");
			String errorDesc = ErrorUtil.formatExceptionMessage(e);
			fileCheckPo.setErrorDesc(errorDesc);
			// Example: a 1,200-character message is cut to its first 900 characters.
			if (fileCheckPo.getErrorDesc().length() > LENGTH) {
				fileCheckPo.setErrorDesc(fileCheckPo.getErrorDesc().substring(0, LENGTH));
			}
			batchContext.setParam("batchFileCheckDetail", fileCheckPo);
		}
		return bsGlPostPoList;
	}

	/**
	 * Nodes come from the INP_POST_HIST setting for the systemId carried in the partition context.
	 */
	public List<String> getNodeIdList(PartitionContext partitionContext, String centerId) {
		String systemId = (String) partitionContext.getParam("systemId");
		return getNodeListCompant("INP_POST_HIST", systemId);
	}

	public void writeChunk(StepContext batchContext, List<BsGlPost> items) {
		List<BsGlPost> batchGlTranHistPos = new ArrayList<>();
		List<GlErrorPostHist> glErrorPostHists = new ArrayList<>();
		List<GlErrorPostHist> glErrorPostHistPos = new ArrayList<>();
		List<String> glTranKeys = new ArrayList<>();
		//获取所有branch维表
		Map<String, GlFmBranch> fmBranchMap = acMappingParamInitComponent.dealGlBranch();
		for (BsGlPost bsGlPostPo : items) {
			// Dedup key reference_glCode_amount_crDrInd: reference R1, glCode 1001, an amount
			// printing as 10.50 and indicator D give R1_1001_10.50_D. The post date is not part of
			// the key, though the table lookup below uses it.
			String glTranKey = bsGlPostPo.getReference().concat("_").concat(
					bsGlPostPo.getGlCode().concat("_").concat(bsGlPostPo.getAmount().toString())
							.concat("_").concat(bsGlPostPo.getCrDrInd()));

			// Items already in the set were posted earlier and are skipped without any error
			// record.
			if (!redisUtil.sHasKey(AcMqDict.MQ_AC.getKey(), glTranKey)) {
				try {
					// If conversion or mapping throws, bsGlPostPo still holds the item as read, so
					// the catch block records the unmapped item; a throw from the lookup records
					// the mapped one.
					BsGlPostSource bsGlPostSource = BsGlPostSourceToBsGlPostConvert.INSTANCE.from(bsGlPostPo);
					//科目映射
					bsGlPostPo = entryService.convertEntry(bsGlPostSource, fmBranchMap);
					//查询是否已入账
					final BsGlPost bsGlPost = new BsGlPost();
					bsGlPost.setReference(bsGlPostPo.getReference());
					bsGlPost.setGlCode(bsGlPostPo.getGlCode());
					bsGlPost.setCrDrInd(bsGlPostPo.getCrDrInd());
					bsGlPost.setAmount(bsGlPostPo.getAmount());
					bsGlPost.setPostDate(bsGlPostPo.getPostDate());
					// Matches on the mapped reference, GL code, indicator, amount and post date.
					BsGlPost theBsGlPostPo = (BsGlPost) bsGlPostDao.selectOne("selectOne", bsGlPost);
					// Only posts with no match are queued; a match is skipped without touching
					// Redis or the error history.
					if (BusiUtil.isNull(theBsGlPostPo)) {
						bsGlPostPo.setDataFlag("INP");
						bsGlPostPo.setStatus("O");
						batchGlTranHistPos.add(bsGlPostPo);
						glTranKeys.add(glTranKey);
						// Error history row built from the same mapped post, used afterwards by
						// the deleteBySeqNo statement.
						glErrorPostHistPos.add(BsGlPostToGlErrorPostHistConvert.INSTANCE.to(bsGlPostPo));
					}
				} catch (Exception e) {
					final GlErrorPostHist glErrorTranHist = BsGlPostToGlErrorPostHistConvert.INSTANCE.to(bsGlPostPo);
					// Stores Arrays.toString of the stack frames rather than the message; for
					// example, 5,000 characters are cut to 4,000.
					glErrorTranHist.setErrorDesc(Arrays.toString(e.getStackTrace()));
					if (glErrorTranHist.getErrorDesc().length() > ERROR_LENGTH) {
						glErrorTranHist.setErrorDesc(glErrorTranHist.getErrorDesc().substring(0, ERROR_LENGTH));
					}
					glErrorPostHists.add(glErrorTranHist);
				}
			}
		}

		//增批处理
		if (!glErrorPostHists.isEmpty()) {
			// A false from any chunk is kept; later chunks without errors do not reset it.
			Boolean status = false;
			batchContext.setParam("status", status);
			//加索引
			glIndexCommon.addGlErrorPostHistIndex(glErrorPostHists);
			glErrorPostHistDao.insertAddBatch(glErrorPostHists);
		} else if (!Boolean.FALSE.equals(batchContext.getParam("status"))) {
			Boolean status = true;
			batchContext.setParam("status", status);
		}

		// Mapping, insert and deletion run before the Redis keys are added, so if any of them
		// throws the keys stay unset and the items are tried again on a rerun.
		if (!batchGlTranHistPos.isEmpty()) {
			//映射
			glSystemMappingService.postListSystemMapping(batchGlTranHistPos);
			//加索引
			bsGlPostDao.insertAddBatch(glIndexCommon.addBatchGlPostIndex(batchGlTranHistPos));
			// Removes the error history rows built for the items just posted, using the
			// deleteBySeqNo statement.
			glErrorPostHistDao.deleteAddBatch("deleteBySeqNo", glErrorPostHistPos);

			redisUtil.sSet(AcMqDict.MQ_AC.getKey(), glTranKeys.toArray());
		}
	}
}

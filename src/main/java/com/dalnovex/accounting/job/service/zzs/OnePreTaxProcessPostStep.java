/*
 * Segmented batch step that runs VAT preprocessing over BsGlPost records for one source system,
 * given by the systemId partition parameter. Before segmenting, it checks the file check table for
 * a row of this system, run date and end flag "I", and skips the run entirely if one is found.
 * Otherwise the key range of the routed node and table is split into segments by the batch DAO.
 * Each chunk then flows through writeChunk, which computes the VAT entity and commits it.
 */
package com.dalnovex.accounting.job.service.zzs;

import com.dalnovex.accounting.dbmodel.BsFileCheck;
import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.dict.DataDict;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDao;
import com.dalnovex.accounting.foreign.exchange.dao.GlBusiParamDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.vat.api.IVatService;
import com.dalnovex.accounting.vat.entity.VatDbEntity;
import com.dalnovex.comet.batch.constant.DbTypeHelper;
import com.dalnovex.comet.batch.model.DataLocation;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.Segment;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/*
 * 单系统-增值税预处理-水平库Step
 */
@Service("onePreTaxProcessPostStep")
public class OnePreTaxProcessPostStep extends BaseSegmentStep<BsGlPost, BsGlPost> {

	private static final Logger log = LoggerFactory.getLogger(OnePreTaxProcessPostStep.class);

	@Resource
	private GlStor glStor;

	@Resource
	private GlBusiParamDao glBusiParamDao;

	@Resource
	private IVatService iVatService;

	@Resource
	private BsFileCheckDao batchFileCheckdao;

	@Override
	public void getSegmentCondMap(PartitionContext partitionContext, Map<String, Object> map) {
		// The base conditions, including the run date read later in getSegmentList, are added
		// first; systemId is then added on top so the segment query filters by system.
		super.getSegmentCondMap(partitionContext, map);
		String systemId = (String) partitionContext.getParam("systemId");
		map.put("systemId", systemId);
	}
	
	@Override
	public List<Segment> getSegmentList(PartitionContext partitionContext, DataLocation dataLocation) {
		Map<String, Object> map = new HashMap<String, Object>();
		String systemId = (String) partitionContext.getParam("systemId");
		getSegmentCondMap(partitionContext, map);
		BsFileCheck batchFileCheck = new BsFileCheck();
		batchFileCheck.setSystemId(systemId);
		batchFileCheck.setEndFlag("I");
		// The transaction date comes from the map that getSegmentCondMap filled above; without
		// that earlier call it would be null.
		batchFileCheck.setTranDate((Date)map.get(DataDict.runDate.toString()));
		List<BsFileCheck> batchFileCheckList = batchFileCheckdao.selectList("selectBatchFileCheck", batchFileCheck);
		// A non-empty check result yields an empty segment list, so the framework has no segments
		// to read or write.
		if (BusiUtil.isNotNull(batchFileCheckList)) {
			return new ArrayList<>();
		}
		List<Segment> segmentList;
		String tableId = dataLocation.getTableId();
		String nodeId = dataLocation.getNodeId();
		log.info("GetSegmentList dataLocation:[{}]", dataLocation);
		log.error("单系统-增值税预处理-水平库,BsFileCheck:[{}]", batchFileCheck.toString());
		try {
			// systemId is already in the map from getSegmentCondMap, so the segment query receives
			// it without a second put.
			map.put("cometKeyField", convertKeyField(partitionContext.getPartitionParam().getKeyField()));
			map.put("cometSqlType", "segment");
			if (tableId != null) {
				map.put("cometTableId", tableId);
			}
			log.info("GetSegmentList 查询传入参数:[{}]", map.toString());
			//按节点和表设置路由
			hintManager.getInstance(nodeId, tableId);
			// The query runs under the node and table routing set just above, using the step's
			// namespace and the configured segment size.
			List<Map<String, Object>> segmentListInfo = cometBatchDao.selectSegmentList(getNamePace(partitionContext.getStepName()), map, partitionContext.getPartitionParam().getSegmentSize());
			segmentList = mapToSegment(segmentListInfo);
		} catch (Exception e) {
			log.error("分段执行异常-GetSegmentList-[{}]-[{}]", e.getMessage(), e);
			// The exception is rethrown after logging, so the batch framework still sees the
			// failure.
			throw e;
		} finally {
			// Routing is released in finally so that an exception cannot leave the hint set for
			// later queries on this thread.
			hintManager.close();
		}
		return segmentList;
	}


	@Override
	public void beforeSegment(StepContext batchContext) {

	}

	/**
	 * 增值税计算
	 */
	@Override
	public void writeChunk(StepContext batchContext, List<BsGlPost> bsGlPostList) {
		if (log.isDebugEnabled()) {
			log.info("价税分离预处理水平库处理开始 PreTaxProcessPost.execute。。。");
		}
		// The VAT entity for the entire chunk is built before anything is written, then handed to
		// preDbCommit; the non-H service methods match BsGlPost records.
		VatDbEntity vatDbEntity = iVatService.preVatService(bsGlPostList);
		iVatService.preDbCommit(vatDbEntity);

	}


	/**
	 * 转换为多主键
	 */
	private String convertKeyField(String keyFields) {
		// For example, "ACCT,SEQ" becomes "concat(ACCT,SEQ)" on MySQL and "(ACCT||SEQ)" on Oracle.
		// Single fields and other database types pass through unchanged, and a null input throws.
		if (keyFields.contains(",")) {
			if (DbTypeHelper.DbType().equalsIgnoreCase("mysql")) {
				return "concat(" + keyFields + ")";
			} else if (DbTypeHelper.DbType().equalsIgnoreCase("oracle")) {
				return "(" + keyFields.replace(",", "||") + ")";
			}
		}
		return keyFields;
	}

	private List<Segment> mapToSegment(List<Map<String, Object>> segmentListInfo) {
		List<Segment> segmentList = new ArrayList<>();
		for (Map<String, Object> segmentInfo : segmentListInfo) {
			// String.valueOf lets numeric driver types such as BigDecimal or Long all parse as
			// int. A row without SEGMENT_ROW_COUNT yields "null" and fails with
			// NumberFormatException.
			Segment segment = new Segment((Comparable) segmentInfo.get("SEGMENT_START"), (Comparable) segmentInfo.get("SEGMENT_END"),
					Integer.parseInt(String.valueOf(segmentInfo.get("SEGMENT_ROW_COUNT"))));
			segmentList.add(segment);
		}
		return segmentList;
	}
}

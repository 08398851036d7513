/*
 * Segmented batch step that runs VAT preprocessing over GlPost records for one source system,
 * taken from the systemId partition parameter. getSegmentList first looks for a file check row for
 * this system, run date and end flag "I". If such a row exists, it returns no segments. Otherwise
 * it routes to the data location's node and table and has the batch DAO split the key range into
 * segments. Each chunk read for a segment reaches writeChunk, which computes a VAT entity and
 * commits it.
 */
package com.dalnovex.accounting.job.service.zzs;

import com.dalnovex.accounting.dbmodel.BsFileCheck;
import com.dalnovex.accounting.dbmodel.GlPost;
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

/**
 * 单系统-增值税预处理-垂直库Step
 */
@Service("onePreTaxProcessPostHStep")
public class OnePreTaxProcessPostHStep extends BaseSegmentStep<GlPost, GlPost>{

	private static final Logger log = LoggerFactory.getLogger(OnePreTaxProcessPostHStep.class);

	@Resource
	private GlStor glStor;

	@Resource
	private GlBusiParamDao glBusiParamDao;

	@Resource
	private IVatService iVatService;
	
	@Resource
	private BsFileCheckDao batchFileCheckdao;

	/**
	 * 获取分段列表
	 */
	@Override
	public List<Segment> getSegmentList(PartitionContext partitionContext, DataLocation dataLocation) {
		Map<String, Object> map = new HashMap<String, Object>();
		String systemId = (String) partitionContext.getParam("systemId");
		getSegmentCondMap(partitionContext, map);
		BsFileCheck batchFileCheck = new BsFileCheck();
		batchFileCheck.setSystemId(systemId);
		batchFileCheck.setEndFlag("I");
		// The run date is read from the map filled by getSegmentCondMap just above. That call must
		// come first, or the transaction date stays null.
		batchFileCheck.setTranDate((Date)map.get(DataDict.runDate.toString()));
		List<BsFileCheck> batchFileCheckList = batchFileCheckdao.selectList("selectBatchFileCheck", batchFileCheck);
		// Any matching file check row makes the step return an empty segment list, so no chunks
		// are read or written for this run.
		if (BusiUtil.isNotNull(batchFileCheckList)) {
			return new ArrayList<>();
		}
		
		List<Segment> segmentList;
		String tableId = dataLocation.getTableId();
		String nodeId = dataLocation.getNodeId();
		log.info("GetSegmentList dataLocation:[{}]", dataLocation);
		log.error("单系统-增值税预处理-垂直库,BsFileCheck:[{}]", batchFileCheck.toString());
		try {
			// Multi-column keys are collapsed into one expression, so the segment query can range
			// over a single value per row.
			map.put("cometKeyField", convertKeyField(partitionContext.getPartitionParam().getKeyField()));
			map.put("cometSqlType", "segment");
			map.put("systemId", systemId);
			if (tableId != null) {
				map.put("cometTableId", tableId);
			}
			log.info("GetSegmentList 查询传入参数:[{}]", map.toString());
			//按节点和表设置路由
			hintManager.getInstance(nodeId, tableId);
			// The routing hint set on the line above is active here, so the segment query runs
			// against this node and table only.
			List<Map<String, Object>> segmentListInfo = cometBatchDao.selectSegmentList(getNamePace(partitionContext.getStepName()), map, partitionContext.getPartitionParam().getSegmentSize());
			segmentList = mapToSegment(segmentListInfo);
		} catch (Exception e) {
			// The failure is logged and then rethrown, so a segmentation error still fails the
			// step.
			log.error("分段执行异常-GetSegmentList-[{}]-[{}]", e.getMessage(), e);
			throw e;
		} finally {
			// Closing in finally releases the routing even when the query throws, so it cannot
			// carry over to later queries.
			hintManager.close();
		}
		return segmentList;
	}

	@Override
	public void getSegmentCondMap(PartitionContext partitionContext, Map<String, Object> map) {
		super.getSegmentCondMap(partitionContext, map);
		String systemId = (String) partitionContext.getParam("systemId");
		map.put("systemId", systemId);
	}

	@Override
	public void beforeSegment(StepContext batchContext) {

	}

	/**
	 * 增值税计算
	 */
	@Override
	public void writeChunk(StepContext batchContext, List<GlPost> glPostList){
		if(log.isDebugEnabled()){
			log.info("价税分离预处理垂直库处理开始 PreTaxProcessPost.execute。。。");
		}
		// The VAT result for the whole chunk is computed first and then committed as one entity;
		// the H variants of the service handle GlPost records.
		VatDbEntity vatDbEntity = iVatService.preVatServiceH(glPostList);
		iVatService.preDbCommitH(vatDbEntity);
	}

	/**
	 * 转换为多主键
	 */
	private String convertKeyField(String keyFields) {
		// For example, "ACCT,SEQ" becomes "concat(ACCT,SEQ)" on MySQL and "(ACCT||SEQ)" on Oracle.
		// A single field, or any other database type, is returned unchanged. A null keyFields
		// throws at this line.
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
			// Each row must carry SEGMENT_START, SEGMENT_END and SEGMENT_ROW_COUNT. The count goes
			// through String.valueOf so that BigDecimal or Long values parse alike, but a missing
			// count becomes "null" and throws NumberFormatException.
			Segment segment = new Segment((Comparable) segmentInfo.get("SEGMENT_START"), (Comparable) segmentInfo.get("SEGMENT_END"),
					Integer.parseInt(String.valueOf(segmentInfo.get("SEGMENT_ROW_COUNT"))));
			segmentList.add(segment);
		}
		return segmentList;
	}
}

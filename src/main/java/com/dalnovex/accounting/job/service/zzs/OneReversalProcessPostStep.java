package com.dalnovex.accounting.job.service.zzs;

import com.dalnovex.accounting.dbmodel.BsFileCheck;
import com.dalnovex.accounting.dbmodel.BsGlTaxPrePost;
import com.dalnovex.accounting.dict.DataDict;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDao;
import com.dalnovex.accounting.job.base.AcSegmentConditionMap;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.vat.api.IVatService;
import com.dalnovex.accounting.vat.api.PreTaxProcessPost;
import com.dalnovex.accounting.vat.entity.GlTaxRuleEntity;
import com.dalnovex.accounting.vat.entity.VatDbEntity;
import com.dalnovex.comet.batch.constant.DbTypeHelper;
import com.dalnovex.comet.batch.exception.BatchException;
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
 * 单系统增值税冲正处理
 */
@Service("oneReversalProcessPostStep")
public class OneReversalProcessPostStep extends BaseSegmentStep<BsGlTaxPrePost, BsGlTaxPrePost> {

	private Logger logger = LoggerFactory.getLogger(OneReversalProcessPostStep.class);

    /**
     * Adds the extra segment conditions to the page query map.
     */
    @Resource
    private AcSegmentConditionMap acSegmentConditionMap;

    @Resource
    private IVatService iTaxService;

    /**
     * Supplies the rows of one page through getOneStepPageSize.
     */
    @Resource
    private PreTaxProcessPost preTaxProcessPost;

	/**
	 * Looks up file-check records that decide whether this step is skipped.
	 */
	@Resource
	private BsFileCheckDao batchFileCheckdao;

	@Override
	public List<Segment>  getSegmentList(PartitionContext partitionContext, DataLocation dataLocation) {
		Map<String, Object> map = new HashMap<>();
		String systemId=(String)partitionContext.getParam("systemId");
		// The file-check probe takes its date from this map under the DataDict.runDate key, so the
		// map is filled first.
		getSegmentCondMap(partitionContext, map);

		//单系统开始前 判断 batchFileCheck 表中如果存在标识I的数据则跳过本次执行
		BsFileCheck batchFileCheck = new BsFileCheck();
		batchFileCheck.setSystemId(systemId);
		batchFileCheck.setEndFlag("I");
		batchFileCheck.setTranDate((java.util.Date) map.get(DataDict.runDate.toString()));
		List<BsFileCheck> batchFileCheckList = batchFileCheckdao.selectList("selectBatchFileCheck",batchFileCheck);
		// When BusiUtil.isNotNull accepts the result, an empty segment list is returned and the
		// step does no work for this partition.
		if (BusiUtil.isNotNull(batchFileCheckList)) {
			return new ArrayList<>();
		}

		String tableId = dataLocation.getTableId();
		String nodeId = dataLocation.getNodeId();
		logger.info("GetSegmentList dataLocation:[{}]", dataLocation);
		logger.error("单系统-增值税冲正处理,BsFileCheck:[{}]", batchFileCheck.toString());
		try {
			// Composite keys are folded into one expression according to the database type.
			map.put("cometKeyField", convertKeyField(partitionContext.getPartitionParam().getKeyField()));
			// Marks this as the segment query; getPageList sends page instead.
			map.put("cometSqlType", "segment");
			map.put("sendSystem", systemId);
			// cometTableId is set only when the data location names a table.
			if (tableId != null) {
				map.put("cometTableId", tableId);
			}
			logger.info("GetSegmentList 查询传入参数:[{}]", map.toString());
			// Opens the hint for this node and table; the finally block closes it even when the
			// query throws.
			hintManager.getInstance(nodeId, tableId);
			List<Map<String, Object>> list = cometBatchDao.selectSegmentList(getNamePace(partitionContext.getStepName()), map, partitionContext.getPartitionParam().getSegmentSize());
			List<Segment> segments = mapToSegment(list);
			return segments;
		} catch (Exception e) {
			logger.error("分段执行异常-GetSegmentList-[{}]-[{}]", e.getMessage(), e);
			// Rethrown after logging so the failure reaches the batch framework.
			throw e;
		} finally {
			hintManager.close();
		}
	}

	@Override
	public void getSegmentCondMap(PartitionContext partitionContext, Map<String, Object> map) {
        // Keeps the base conditions and limits the segment query to the sending system.
        super.getSegmentCondMap(partitionContext, map);
        String systemId=(String)partitionContext.getParam("systemId");
        map.put("sendSystem", systemId);
    }
	@Override
	public List<BsGlTaxPrePost> getPageList(StepContext batchContext) {
		Segment segment = batchContext.getSubSegment();
		String systemId=(String)batchContext.getParam("systemId");
        try {
			Map<String, Object> map = new HashMap<>();
			// The page is bounded by the current sub-segment's start and end key values.
			map.put("cometStart", segment.getSegmentStart());
			map.put("cometEnd", segment.getSegmentEnd());
			map.put("cometKeyField", batchContext.getParamsMap().get("keyField"));
			map.put("cometSqlType", "page");
			map.put("sendSystem", systemId);
            acSegmentConditionMap.setSegmentConditionMap(batchContext, map);
            logger.debug("getPageList查询传入参数 [{}]",map.toString());
            // Tax rules are fetched on each page and stored for writeChunk under GlTaxRuleMap.
            List<GlTaxRuleEntity> taxRuleEntities=iTaxService.getTaxRuleEntity();
            batchContext.setParam("GlTaxRuleMap", taxRuleEntities);
			return preTaxProcessPost.getOneStepPageSize(map);
		} catch (Exception e) {
			logger.error("分段执行异常{},{}", e.getMessage(), e);
			// Failures surface as BatchException with only the original message.
			throw new BatchException("批量执行错误！错误信息：" + e.getMessage());
		}
	}

	@Override
    public void writeChunk(StepContext batchContext, List<BsGlTaxPrePost> bsGlTaxPrePosts) {
		logger.debug("OneReversalProcessPostStep deal batch_gl_tax_pre_post begin。。。");
		List<GlTaxRuleEntity> glTaxRuleMap=(List<GlTaxRuleEntity>) batchContext.getParam("GlTaxRuleMap");
		Date runDate=(Date) batchContext.getParam("RunDate");
		for(BsGlTaxPrePost bsGlTaxPrePost:bsGlTaxPrePosts){
			// One reversal calculation and one commit per row, so duplicate taxpayer codes in a
			// chunk are reversed once per row.
			VatDbEntity vatDbEntity=iTaxService.reversalVatOneTaxPayerCodeService(bsGlTaxPrePost.getTaxpayerCode(),glTaxRuleMap);
			iTaxService.vatDbCommit(vatDbEntity, runDate);
		}
    }

	 /**
	  * Folds a comma-separated key into one expression: MySQL turns "a,b" into "concat(a,b)",
	  * Oracle into "(a||b)"; single keys and other database types pass through unchanged.
	  */
	 private String convertKeyField(String keyFields){
        if(keyFields.contains(",")){
            String newDbType = DbTypeHelper.DbType();
            if(newDbType.equalsIgnoreCase("mysql")){//mysql类型
                return "concat("+keyFields+")";
            } else if(newDbType.equalsIgnoreCase("oracle")){//oracle类型
                return "("+keyFields.replace(",", "||")+")";
            }
        }
        return keyFields;
    }

	 /**
	  * Creates one Segment per row from SEGMENT_START, SEGMENT_END and SEGMENT_ROW_COUNT. The
	  * count is parsed from its string form, so 120 of any whole-number type gives 120, and a null
	  * count throws NumberFormatException.
	  */
	 private List<Segment> mapToSegment(List<Map<String, Object>> list){
	        List<Segment> segmentList = new ArrayList<>();
	        for(Map<String, Object> map : list){
	            Segment segment = new Segment((Comparable) map.get("SEGMENT_START"), (Comparable) map.get("SEGMENT_END"), Integer.parseInt(String.valueOf(map.get("SEGMENT_ROW_COUNT"))));
	            segmentList.add(segment);
	        }
	        return segmentList;
	    }
}

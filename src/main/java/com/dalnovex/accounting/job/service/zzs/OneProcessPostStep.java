package com.dalnovex.accounting.job.service.zzs;

import com.dalnovex.accounting.dbmodel.BsFileCheck;
import com.dalnovex.accounting.dbmodel.BsGlTaxPrePost;
import com.dalnovex.accounting.dict.DataDict;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDao;
import com.dalnovex.accounting.job.base.AcSegmentConditionMap;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.manager.GlStor;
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
 * 单系统增值税处理
 */
@Service("oneProcessPostStep")
public class OneProcessPostStep extends BaseSegmentStep<BsGlTaxPrePost, BsGlTaxPrePost> {

	private static final Logger log = LoggerFactory.getLogger(OneProcessPostStep.class);

    /**
     * Adds the extra segment conditions to the page query map in getPageList.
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
    /**
     * Source of the run date that getPageList hands to writeChunk.
     */
    @Resource
    private GlStor glStor;

	@Override
	public List<Segment>  getSegmentList(PartitionContext partitionContext, DataLocation dataLocation) {
		Map<String, Object> map = new HashMap<>();
		String systemId=(String)partitionContext.getParam("systemId");
		// The file-check probe below takes its transaction date from this map under the
		// DataDict.runDate key, so the map must be filled before the probe is built.
		getSegmentCondMap(partitionContext, map);


        //单系统开始前 判断 batchFileCheck 表中如果存在标识I的数据则跳过本次执行
        BsFileCheck batchFileCheck = new BsFileCheck();
        batchFileCheck.setSystemId(systemId);
        batchFileCheck.setEndFlag("I");
        batchFileCheck.setTranDate((java.util.Date) map.get(DataDict.runDate.toString()));
        List<BsFileCheck> batchFileCheckList = batchFileCheckdao.selectList("selectBatchFileCheck",batchFileCheck);
        // When BusiUtil.isNotNull accepts the result, the partition gets an empty segment list, so
        // no page is read and no chunk is written for this run.
        if (BusiUtil.isNotNull(batchFileCheckList)) {
            return new ArrayList<>();
        }

		String tableId = dataLocation.getTableId();
        String nodeId = dataLocation.getNodeId();
        log.info("GetSegmentList dataLocation:[{}]", dataLocation);
        log.error("单系统-增值税处理-水平库,BsFileCheck:[{}]", batchFileCheck.toString());
		try {
			// A composite key such as "a,b" is folded into one sortable expression that depends on
			// the database type.
			map.put("cometKeyField", convertKeyField(partitionContext.getPartitionParam().getKeyField()));
			// Marks this as the segment query; getPageList sends page with the same key.
			map.put("cometSqlType", "segment");
			map.put("sendSystem", systemId);
			// cometTableId is added only when the data location names a table.
			if (tableId != null) {
				map.put("cometTableId", tableId);
			}
			log.info("GetSegmentList 查询传入参数:[{}]", map.toString());
			// The hint is opened for this node and table before the query, and the finally block
			// closes it whether the query succeeds or throws.
			hintManager.getInstance(nodeId, tableId);
			// The mapper namespace comes from the step name, and the partition's segment size is
			// passed with the conditions.
			List<Map<String, Object>> list = cometBatchDao.selectSegmentList(getNamePace(partitionContext.getStepName()), map, partitionContext.getPartitionParam().getSegmentSize());
			List<Segment> segments = mapToSegment(list);
			return segments;
		} catch (Exception e) {
			log.error("分段执行异常-GetSegmentList-[{}]-[{}]", e.getMessage(), e);
			// Rethrown after logging so the batch framework still sees the failure.
			throw e;
		} finally {
			hintManager.close();
		}
	}

	@Override
	public void getSegmentCondMap(PartitionContext partitionContext, Map<String, Object> map) {
        // Keeps the base conditions and adds the sending system, so the segment query is limited
        // to one system.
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
			// The page covers the key range of the current sub-segment, from its start to its end
			// value.
			map.put("cometStart", segment.getSegmentStart());
			map.put("cometEnd", segment.getSegmentEnd());
			map.put("cometKeyField", batchContext.getParamsMap().get("keyField"));
			map.put("cometSqlType", "page");
			map.put("sendSystem", systemId);
            // Adds the shared segment conditions on top of the range, key and system entries.
            acSegmentConditionMap.setSegmentConditionMap(batchContext, map);
            log.debug("getPageList查询传入参数 [{}]",map.toString());
            // Tax rules and the run date are fetched on every page and parked in the step context
            // for writeChunk.
            List<GlTaxRuleEntity> taxRuleEntities=iTaxService.getTaxRuleEntity();
            batchContext.setParam("taxRuleEntities", taxRuleEntities);
            Date runDate  = glStor.getGlSystem().getRunDate();
            batchContext.setParam("RunDate",runDate);
			return preTaxProcessPost.getOneStepPageSize(map);
		} catch (Exception e) {
			log.error("分段执行异常{},{}", e.getMessage(), e);
			// Any failure is logged and rethrown as BatchException carrying only the original
			// message.
			throw new BatchException("批量执行错误！错误信息：" + e.getMessage());
		}
	}

	@Override
    public void writeChunk(StepContext batchContext, List<BsGlTaxPrePost> bsGlTaxPrePosts) {
		log.debug("ProcessPost deal batch_gl_tax_pre_post begin。。。");
		List<GlTaxRuleEntity> taxRuleEntities=(List<GlTaxRuleEntity>) batchContext.getParam("taxRuleEntities");
		Date runDate=(Date) batchContext.getParam("RunDate");
		// Rows are handled one at a time: each taxpayer code drives one calculation and one
		// commit, so a chunk of 50 rows makes 50 commits, and two rows with the same taxpayer code
		// are processed twice.
		for(BsGlTaxPrePost bsGlTaxPrePost:bsGlTaxPrePosts){
			VatDbEntity vatDbEntity=iTaxService.vatServiceOneTaxPayerCode(bsGlTaxPrePost.getTaxpayerCode(),taxRuleEntities);
			iTaxService.vatDbCommit(vatDbEntity, runDate);
		}

    }
	
	 /**
	  * Turns a comma-separated composite key into one expression: on MySQL "a,b" becomes
	  * "concat(a,b)", on Oracle it becomes "(a||b)". A single key, or any other database type, is
	  * returned unchanged.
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
	  * Builds one Segment per result row from the SEGMENT_START, SEGMENT_END and SEGMENT_ROW_COUNT
	  * columns. The count goes through String.valueOf and parseInt, so a Long 120 or a
	  * whole-number BigDecimal 120 both give 120, while a missing count gives "null" and throws
	  * NumberFormatException.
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

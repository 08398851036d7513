/*
 * Splits the current run date's posting rows into id ranges, reads them page by page and folds
 * each page into GlMultGroup summary rows. getTotalMinAndMax supplies the overall id range.
 * getPageList reads one sub-segment's rows, and writeChunk aggregates a list of rows. The page
 * query is narrowed by conditions that AcSegmentConditionMap adds to the same parameter map.
 * writeChunk inserts the summaries first and then updates the source rows it grouped, both from
 * the same filtered list.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.dbmodel.GlMultGroup;
import com.dalnovex.accounting.dbmodel.GlPost;
import com.dalnovex.accounting.engine.dao.impl.GlMultGroupDao;
import com.dalnovex.accounting.engine.dao.impl.GlPostDao;
import com.dalnovex.accounting.job.base.AcSegmentConditionMap;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.comet.batch.AbstractTableSegmentStep;
import com.dalnovex.comet.batch.exception.BatchException;
import com.dalnovex.comet.batch.model.DataLocation;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.Segment;
import com.dalnovex.comet.batch.model.StepContext;
import com.dalnovex.comet.commons.utils.BeanUtil;
import com.dalnovex.comet.commons.utils.DateUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 拆分当前正在请求会计的分录表
 */
@Service("groupInpGlPostStep")
public class GroupInpGlPostStep extends AbstractTableSegmentStep<GlPost, GlPost> {

private static final Logger log = LoggerFactory.getLogger(GroupInpGlPostStep.class);
	
	@Resource
	private GlStor glStor;
	@Resource
	private GlPostDao glPostDao;
	@Resource
	private GlMultGroupDao glMultGroupDao;
	
	@Resource
	private AcSegmentConditionMap acSegmentConditionMap;
	
	/**
	 * Finds the lowest and highest index ids of rows for the run date. Both come back as strings
	 * and the max is parsed as long, so ids must be numeric. A missing bound becomes "0". When
	 * either bound is non-zero the end is raised by one, so min "100" and max "250" give the
	 * segment 100 to 251. A range with no rows stays 0 to 0.
	 */
	protected Segment getTotalMinAndMax(PartitionContext partitionContext, DataLocation dataLocation) {
		
		Map<String, Object> param = new HashMap<>(1);
		Date runDate = glStor.getGlSystem().getRunDate();
		param.put("runDate", runDate);
		String minIndexId = (String)glPostDao.selectOne("groupInpPostStepMin",param);
		String maxIndexId = (String)glPostDao.selectOne("groupInpPostStepMax",param);
		if(BusiUtil.isNull(minIndexId))minIndexId="0";
		if(BusiUtil.isNull(maxIndexId))maxIndexId="0";
		//存在数据时结束值加1
		if(!BusiUtil.isEquals(minIndexId, "0") || !BusiUtil.isEquals(maxIndexId,"0")) {
			maxIndexId=String.valueOf(Long.parseLong(maxIndexId)+1L);
			}
		
		
		return new Segment(minIndexId, maxIndexId, null);
	}
	//子类重写
		@Override
		public void getSegmentCondMap(PartitionContext partitionParam, Map<String, Object> map){
			acSegmentConditionMap.setSegmentConditionMap(partitionParam, map);
			
		};

	
	/**
	 * Builds the query map from the sub-segment bounds, the partition key field and the sql type
	 * "page", then adds the segment conditions. It runs the page query and converts the returned
	 * row maps into GlPost beans. Any failure is logged and rethrown as BatchException carrying
	 * only the message.
	 */
	public List<GlPost> getPageList(StepContext stepContext) {
		log.info("getPageList dataLocation[{}]", stepContext.getDataLocation().toString());
		List<GlPost> list = new ArrayList<>();
	    Segment subSegment = stepContext.getSubSegment();
		try{
			Map<String, Object> map = new HashMap<>(4);
			map.put("cometStart", subSegment.getSegmentStart());
			map.put("cometEnd", subSegment.getSegmentEnd());
			map.put("cometKeyField", stepContext.getPartitionParam().getKeyField());
			map.put("cometSqlType", "page");
		    getSegmentCondMap(stepContext, map);
			log.debug("getPageList查询传入参数 [{}]", map.toString());
			List<Map<String, Object>> listMap = glPostDao.selectList("groupInpPostUStepPageSize", map);
			list = BeanUtil.mapToBean(listMap, getTClass());
		} catch (Exception e) {
			log.error("分段执行异常{},{}", e.getMessage(), e);
			throw new BatchException("批量执行错误！错误信息：" + e.getMessage());
		}
		return list;
	}
	
	/**
	 * A null chunk returns before any database work. Otherwise rows already at status "P" are
	 * dropped and the rest are grouped by a string key. Each group becomes one GlMultGroup,
	 * inserted with status "O".
	 */
	public void writeChunk(StepContext batchContext,  List<GlPost> item) {
		
		if(BusiUtil.isNull(item)){
			return ;
		}
    	List<GlPost> glPostPos = item.stream().filter(t->BusiUtil.isNotEquals(t.getStatus(), "P")).collect(Collectors.toList());  //已处理状态的POst数据不再处理
    	
		Date runDate = glStor.getGlSystem().getRunDate();
		Map<String,GlMultGroup>  postGroupMap = new HashMap<>();
		//先按合并字段的第一层做聚合
		glPostPos.forEach(post->{
			//Group的聚合字段
			String key = post.getSystemId()+post.getBranch()+post.getCcy()+post.getGlCode()+post.getClientNo()+post.getProfitCenter()+post.getSeqNo()+post.getCompany()+post.getBusiProd()+DateUtil.getDateTime(post.getValueDate(), "yyyyMMdd") + "_" +  post.getUnReal();
			GlMultGroup groupTmp = postGroupMap.get(key);
			if(BusiUtil.isNotNull(groupTmp)){
				groupTmp.setAmount(groupTmp.getAmount().add(post.getAmount()));
				// The sign decides the side: zero or positive amounts count as debit, and negative
				// amounts count as credit with the amount stored positive. Posts of 100 and -30 on
				// one key give amount 70, a debit count of 1 for 100 and a credit count of 1 for
				// 30.
				if (post.getAmount().compareTo(BigDecimal.ZERO) >= 0) {
					groupTmp.setDrTranCount(groupTmp.getDrTranCount() + 1);
					groupTmp.setDrTranAmt(groupTmp.getDrTranAmt().add(post.getAmount()));
				} else {
					groupTmp.setCrTranCount(groupTmp.getCrTranCount() + 1);
					groupTmp.setCrTranAmt(groupTmp.getCrTranAmt().add(post.getAmount().negate()));
				}
			}else{
				//创建分组汇总对象
				groupTmp = new GlMultGroup();
				// A new group takes the next index id from the run date's sequence and copies the
				// key fields; the value date becomes tranDate. The first post seeds the net amount
				// and only its own side's count and amount.
				groupTmp.setIndexId(GlSequences.getGlMultGroupIndex(runDate));
				groupTmp.setSystemId(post.getSystemId());
				groupTmp.setBranch(post.getBranch());
				groupTmp.setCcy(post.getCcy());
				groupTmp.setGlCode(post.getGlCode());
				groupTmp.setClientNo(post.getClientNo());
				groupTmp.setProfitCenter(post.getProfitCenter());
				groupTmp.setSeqNo(post.getSeqNo());
				groupTmp.setCompany(post.getCompany());
				groupTmp.setBusiProd(post.getBusiProd());
				groupTmp.setAmount(post.getAmount());
				groupTmp.setTranDate(post.getValueDate());
				groupTmp.setUnReal(post.getUnReal());
				if (post.getAmount().compareTo(BigDecimal.ZERO) >= 0) {
					groupTmp.setDrTranCount(1);
					groupTmp.setDrTranAmt(post.getAmount());
				} else {
					groupTmp.setCrTranCount(1);
					groupTmp.setCrTranAmt(post.getAmount().negate());
				}
				postGroupMap.put(key, groupTmp);
			}
		});
		List<GlMultGroup>  postgroupList = new ArrayList<>();
		postGroupMap.forEach((k,v)->{
			postgroupList.add(v);
		});
     	if(BusiUtil.isNotNull(postgroupList)){
     		
     		postgroupList.forEach(e->{
     			e.setStatus("O");
     			
     		});
     		glMultGroupDao.insertAddBatch(postgroupList);
     	}
     	//更新glPost分录表，防止重复查询
     	glPostDao.updateAddBatch("updateInpPostUStep", glPostPos);
	}

}

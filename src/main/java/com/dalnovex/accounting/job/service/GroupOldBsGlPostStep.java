/*
 * Aggregates the business posting rows selected for the day before the run date into GlMultGroup
 * summaries in a single pass. Each row is first marked "P" with a timestamp, and value-added rows
 * are then left out of grouping. Rows with an account key whose GL code is in the subject list
 * from GlSubjectDao are also passed to GroupGledgerPostBalDetailByPost. Rows sharing fourteen
 * fields are netted into one summary. All summaries are inserted in one batch, then every selected
 * row, grouped or not, is updated by one batch statement.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.dbmodel.GlMultGroup;
import com.dalnovex.accounting.engine.dao.impl.BsGlPostDao;
import com.dalnovex.accounting.engine.dao.impl.GlMultGroupDao;
import com.dalnovex.accounting.engine.dao.impl.GlSubjectDao;
import com.dalnovex.accounting.job.service.totalacctcheck.GroupGledgerPostBalDetailByPost;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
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
 * 批量对业务分录表进行聚合
 * */

@Service("groupOldBsGlPostStep")
public class GroupOldBsGlPostStep extends AbstractTStep {
	
	private final static Logger logger = LoggerFactory.getLogger(GroupOldBsGlPostStep.class);
	
	@Resource
	private BsGlPostDao bsGlPostDao; 
	@Resource
	private GlMultGroupDao glMultGroupDao;
	@Resource
	private GlStor glStor;
	@Resource
	private GlSubjectDao glSubjectDao;

	@Resource
	private GroupGledgerPostBalDetailByPost groupGledgerPostBalDetailByPost;

	/**
	 * Works under the execution id from batchContext. The query date is runDate minus one day, and
	 * a null result list returns before anything is written.
	 */
	public void exe(NormalStepContext batchContext) {
		logger.info("GroupOldBsGlPostStep begin...");
		Date runDate = glStor.getGlSystem().getRunDate();
		Map<String, Object> param = new HashMap<>(1);

		param.put("runDate", DateUtils.addDays(runDate, -1));

		List<BsGlPost> bsGlPosts = bsGlPostDao.selectList("groupOldBsGlPost",param);
		
		List<GlMultGroup> glMultGroupList = new ArrayList<>();
		
		if(Objects.isNull(bsGlPosts))return ;
		
		logger.debug("group begin, the bsGlPosts size is {}", bsGlPosts.size());
		
		Map<List<Object>,GlMultGroup> glMultGroupMap = new HashMap<>();
		// Loaded once before the loop, so each row's GL code check is a lookup in this list.
		List<String> subjectCodeList= glSubjectDao.selectIOrRByGlType();
		logger.debug("find glType is I or R subjectCode num [{}]",subjectCodeList.size());


	 for(BsGlPost bsGlPost:bsGlPosts){
		logger.debug("the bsGlPost is {}", bsGlPost);
			  // Status and timestamp are set before the value-added check, so skipped rows still
			  // reach the final status update marked "P".
			  bsGlPost.setStatus("P");
			  bsGlPost.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
			  logger.debug("the valueAddFlag is {}", bsGlPost.getValueAddedFlag());
			  if ("Y".equals(bsGlPost.getValueAddedFlag())) {
				  continue;
			  }
			// The balance detail call comes before grouping. It runs only when the account key is
			// present, the subject list is non-null and the list contains this GL code, and it
			// receives the execution id.
			if(BusiUtil.isNotNull(bsGlPost.getAcctInternalKey())&&BusiUtil.isNotNull(subjectCodeList)&&subjectCodeList.contains(bsGlPost.getGlCode())) {
				groupGledgerPostBalDetailByPost.groupGledgerPostBal(bsGlPost, batchContext.getExeId());
			}
			  // Arrays.asList compares element by element in equals and hashCode, so rows with the
			  // same fourteen values, nulls included, map to one group.
			  List<Object> key = Arrays.asList(bsGlPost.getBranch(),
					  bsGlPost.getCcy(),
					  bsGlPost.getGlCode(),
					  bsGlPost.getClientNo(),
					  bsGlPost.getSeqNo(),
					  bsGlPost.getProfitCenter(),
					  bsGlPost.getCompany(),
					  bsGlPost.getBusiProd(),
					  bsGlPost.getProdType(),
					  bsGlPost.getMarketingProd(),
					  bsGlPost.getUnReal(),
					  bsGlPost.getPostDate(),
					  bsGlPost.getSystemId(),
					  bsGlPost.getSourceBranch());
		
			  logger.debug("the key is {}" , key);
			  
			  if(glMultGroupMap.containsKey(key)){
				  
				  GlMultGroup glMultGroup = glMultGroupMap.get(key);
				  // For an existing group, D adds to the net amount and any other indicator
				  // subtracts from it. D and C each raise only their own amount and count. Rows D
				  // 100 then C 40 leave amount 60, debit 100 from 1 row and credit 40 from 1 row.
				  glMultGroup.setAmount(BusiUtil.isEquals(bsGlPost.getCrDrInd(), "D")? glMultGroup.getAmount().add(bsGlPost.getAmount()) : glMultGroup.getAmount().subtract(bsGlPost.getAmount()));
				  glMultGroup.setDrTranAmt(BusiUtil.isEquals(bsGlPost.getCrDrInd(), "D") ? glMultGroup.getDrTranAmt().add(bsGlPost.getAmount()) : glMultGroup.getDrTranAmt());
				  glMultGroup.setCrTranAmt(BusiUtil.isEquals(bsGlPost.getCrDrInd(), "C") ? glMultGroup.getCrTranAmt().add(bsGlPost.getAmount()) : glMultGroup.getCrTranAmt());
				  glMultGroup.setDrTranCount(BusiUtil.isEquals(bsGlPost.getCrDrInd(), "D") ? glMultGroup.getDrTranCount()+1 : glMultGroup.getDrTranCount());
				  glMultGroup.setCrTranCount(BusiUtil.isEquals(bsGlPost.getCrDrInd(), "C") ? glMultGroup.getCrTranCount()+1 : glMultGroup.getCrTranCount());
				  
				  glMultGroupMap.put(key, glMultGroup);
				  
			  }else{
				 
				  GlMultGroup glMultGroup = new GlMultGroup();
			
				  // A new group gets the next run-date sequence index id and the execution id as
				  // task run id, and copies the key fields; postDate becomes tranDate. The opening
				  // row's side gets its amount and a count of 1, and the other side gets zero.
				  glMultGroup.setIndexId(GlSequences.getGlMultGroupIndex(runDate));
				  glMultGroup.setTaskRunId(batchContext.getExeId());
				  glMultGroup.setSourceBranch(bsGlPost.getSourceBranch());
				  glMultGroup.setBranch(bsGlPost.getBranch());
				  glMultGroup.setCcy(bsGlPost.getCcy());
				  glMultGroup.setGlCode(bsGlPost.getGlCode());
				  glMultGroup.setClientNo(bsGlPost.getClientNo());
				  glMultGroup.setSeqNo(bsGlPost.getSeqNo());
				  glMultGroup.setProfitCenter(bsGlPost.getProfitCenter());
				  glMultGroup.setCompany(bsGlPost.getCompany());
				  glMultGroup.setBusiProd(bsGlPost.getBusiProd());
				  glMultGroup.setProdType(bsGlPost.getProdType());
				  glMultGroup.setMarketingProd(bsGlPost.getMarketingProd());
				  glMultGroup.setTranDate(bsGlPost.getPostDate());
				  glMultGroup.setUnReal(bsGlPost.getUnReal());
				  glMultGroup.setSystemId(bsGlPost.getSystemId());
				  glMultGroup.setAmount(BusiUtil.isEquals(bsGlPost.getCrDrInd(), "D") ? bsGlPost.getAmount() : bsGlPost.getAmount().negate());
				  glMultGroup.setDrTranAmt(BusiUtil.isEquals(bsGlPost.getCrDrInd(), "D") ? bsGlPost.getAmount() : BigDecimal.ZERO);
				  glMultGroup.setCrTranAmt(BusiUtil.isEquals(bsGlPost.getCrDrInd(), "C") ? bsGlPost.getAmount() : BigDecimal.ZERO);
				  glMultGroup.setDrTranCount(BusiUtil.isEquals(bsGlPost.getCrDrInd(), "D") ? 1 : 0);
				  glMultGroup.setCrTranCount(BusiUtil.isEquals(bsGlPost.getCrDrInd(), "C") ? 1 : 0);
				  
				  glMultGroupMap.put(key, glMultGroup);
			  }
	  }
	  
	  glMultGroupList = glMultGroupMap.values().stream().collect(Collectors.toList());
	  
	  // Nothing is inserted when every row was value-added. The status update of all selected rows
	  // follows either way.
	  if(BusiUtil.isNotNull(glMultGroupList) && !glMultGroupList.isEmpty()){
		  logger.debug("multGroup insert begin, the glMultGroupList size is {}",glMultGroupList.size());
		  glMultGroupDao.insertAddBatch(glMultGroupList);
	  }
	  
	  //更新批量分录表的状态
	  bsGlPostDao.updateAddBatch("updateBatchGlPostOfStatusStep",bsGlPosts);
	}
	
}

/*
 * Merges the general ledger posting rows selected for the day before the run date into GlMultGroup
 * summaries. It follows the same flow as the business-posting step, without the subject-list
 * check. Every row is marked "P" and timestamped, value-added rows are left out of grouping, and
 * rows sharing thirteen fields are netted into one summary. Summaries are inserted in one batch,
 * then every selected row is updated by one batch statement.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.dbmodel.GlMultGroup;
import com.dalnovex.accounting.dbmodel.GlPost;
import com.dalnovex.accounting.engine.dao.impl.GlMultGroupDao;
import com.dalnovex.accounting.engine.dao.impl.GlPostDao;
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
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 对历史分录表进行帐务合并
 * */

@Service("groupOldGlPostStep")
public class GroupOldGlPostStep extends AbstractTStep {
	
	private final static Logger logger = LoggerFactory.getLogger(GroupOldGlPostStep.class);
	
	@Resource
	private GlPostDao glPostDao; 
	@Resource
	private GlStor glStor;
	@Resource
	private GlMultGroupDao glMultGroupDao;
	
	/**
	 * lastRunDate is read only for logging. The query uses runDate minus one day, and a null
	 * result returns before anything is written.
	 */
	public void exe(NormalStepContext batchContext) {
		
		logger.info("GroupOldGlPostStep begin ...");
		
		Date runDate = glStor.getGlSystem().getRunDate();
		
		Date lastRunDate = glStor.getGlSystem().getLastRunDate();
		
		Map<String, Object> param = new HashMap<>(1);
		
		param.put("runDate", DateUtils.addDays(runDate, -1));
		
		logger.debug("the lastRunDate is {}", lastRunDate);
		
		List<GlPost> glPosts = glPostDao.selectList("groupOldGlPost",param);
		
		List<GlMultGroup> glMultGroupList = new ArrayList<>();
		
		if(BusiUtil.isNull(glPosts))return ;
		
		Map<List<Object>,GlMultGroup> glMultGroupMap = new HashMap<>();
		
		logger.debug("the glPosts size is {}", glPosts.size());
		
		for(GlPost glPost:glPosts){
			  // Marking happens before the value-added skip, so skipped rows are still written
			  // back as "P" by the final update.
			  glPost.setStatus("P");
			  glPost.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
			  logger.debug("the valueAddFlag is {}", glPost.getValueAddedFlag());
			  if ("Y".equals(glPost.getValueAddedFlag())) {
				  continue;
			  }
			  // Unlike the business-posting key, this key leaves out source branch, so each group
			  // keeps the source branch of its first row. Equality is element by element, nulls
			  // included.
			  List<Object> key = Arrays.asList(glPost.getBranch(), 
					  glPost.getCcy(), 
					  glPost.getGlCode(), 
					  glPost.getClientNo(), 
					  glPost.getSeqNo(), 
					  glPost.getProfitCenter(), 
					  glPost.getCompany(), 
					  glPost.getBusiProd(),
					  glPost.getProdType(), 
					  glPost.getMarketingProd(), 
					  glPost.getUnReal(), 
					  glPost.getPostDate(), 
					  glPost.getSystemId()); 
			  
			  if(glMultGroupMap.containsKey(key)){
				  
				  GlMultGroup glMultGroup = glMultGroupMap.get(key);
				  // D adds to the net amount and any other indicator subtracts; D and C keep
				  // separate totals and counts. D 50, D 20 and C 5 on one key give amount 65,
				  // debit 70 from 2 rows and credit 5 from 1 row.
				  glMultGroup.setAmount(BusiUtil.isEquals(glPost.getCrDrInd(), "D")? glMultGroup.getAmount().add(glPost.getAmount()) : glMultGroup.getAmount().subtract(glPost.getAmount()));
				  glMultGroup.setDrTranAmt(BusiUtil.isEquals(glPost.getCrDrInd(), "D") ? glMultGroup.getDrTranAmt().add(glPost.getAmount()) : glMultGroup.getDrTranAmt());
				  glMultGroup.setCrTranAmt(BusiUtil.isEquals(glPost.getCrDrInd(), "C") ? glMultGroup.getCrTranAmt().add(glPost.getAmount()) : glMultGroup.getCrTranAmt());
				  glMultGroup.setDrTranCount(BusiUtil.isEquals(glPost.getCrDrInd(), "D") ? glMultGroup.getDrTranCount()+1 : glMultGroup.getDrTranCount());
				  glMultGroup.setCrTranCount(BusiUtil.isEquals(glPost.getCrDrInd(), "C") ? glMultGroup.getCrTranCount()+1 : glMultGroup.getCrTranCount());
				  
				  glMultGroupMap.put(key, glMultGroup);
				  
			  }else{
				 
				  GlMultGroup glMultGroup = new GlMultGroup();
			
				  // Opened with a run-date sequence index id and the execution id. The first row
				  // seeds its own side with its amount and a count of 1, and the other side with
				  // zero.
				  glMultGroup.setIndexId(GlSequences.getGlMultGroupIndex(runDate));
				  glMultGroup.setTaskRunId(batchContext.getExeId());
				  glMultGroup.setSourceBranch(glPost.getSourceBranch());
				  glMultGroup.setBranch(glPost.getBranch());
				  glMultGroup.setCcy(glPost.getCcy());
				  glMultGroup.setGlCode(glPost.getGlCode());
				  glMultGroup.setClientNo(glPost.getClientNo());
				  glMultGroup.setSeqNo(glPost.getSeqNo());
				  glMultGroup.setProfitCenter(glPost.getProfitCenter());
				  glMultGroup.setCompany(glPost.getCompany());
				  glMultGroup.setBusiProd(glPost.getBusiProd());
				  glMultGroup.setProdType(glPost.getProdType());
				  glMultGroup.setMarketingProd(glPost.getMarketingProd());
				  glMultGroup.setTranDate(glPost.getPostDate());
				  glMultGroup.setUnReal(glPost.getUnReal());
				  glMultGroup.setSystemId(glPost.getSystemId());
				  glMultGroup.setAmount(BusiUtil.isEquals(glPost.getCrDrInd(), "D") ? glPost.getAmount() : glPost.getAmount().negate());
				  glMultGroup.setDrTranAmt(BusiUtil.isEquals(glPost.getCrDrInd(), "D") ? glPost.getAmount() : BigDecimal.ZERO);
				  glMultGroup.setCrTranAmt(BusiUtil.isEquals(glPost.getCrDrInd(), "C") ? glPost.getAmount() : BigDecimal.ZERO);
				  glMultGroup.setDrTranCount(BusiUtil.isEquals(glPost.getCrDrInd(), "D") ? 1 : 0);
				  glMultGroup.setCrTranCount(BusiUtil.isEquals(glPost.getCrDrInd(), "C") ? 1 : 0);
				  
				  glMultGroupMap.put(key, glMultGroup);
			  }
	  }
	  
	  glMultGroupList = glMultGroupMap.values().stream().collect(Collectors.toList());
	  
	  // Nothing is inserted when every row was value-added. The status update of all selected rows
	  // below runs either way.
	  if(BusiUtil.isNotNull(glMultGroupList) && !glMultGroupList.isEmpty()){
		  logger.debug("multGroup insert begin, the glMultGroupList size is {}",glMultGroupList.size());
		  glMultGroupDao.insertAddBatch(glMultGroupList);
	  }
	  
	  //更新历史分录的状态
	  glPostDao.updateAddBatch("updateGlPostOfStatusStep",glPosts);

	}

}

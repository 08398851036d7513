/*
 * Moves per-account ledger balances from each branch being replaced into its new branch during the
 * business-date batch. Pending branch-change records drive both partitioning and writing:
 * getDealData loads those effective on the system's next run date with adjust flag N. Their old
 * branches become the node ids, and with no pending record no node or segment is produced. Each
 * segment is processed whole as its single sub-segment. writeChunk merges every balance row of the
 * chunk into the row with the same key under the new branch, then deletes the old rows.
 */
package com.dalnovex.accounting.job.service.change;

import com.dalnovex.accounting.dbmodel.GlBranchChange;
import com.dalnovex.accounting.dbmodel.GlLedgerPostBal;
import com.dalnovex.accounting.engine.dao.impl.GlBranchChangeDao;
import com.dalnovex.accounting.engine.dao.impl.GlLedgerPostBalDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.comet.batch.model.DataLocation;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.Segment;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

/**
 * 功能描述：业务日期批处理-账务变更-分支机构变更 <br>
 * <pre>
 * 对分户余额数据进行分支机构变更，
 * 原机构的余额并入新机构
 * </pre>
 * 
 */
@Service("glLedgerBranchChangeByLedgerStep")
public class GlLedgerBranchChangeByLedgerStep
		extends BaseSegmentStep<GlLedgerPostBal, GlLedgerPostBal> {

	private static Logger logger = LoggerFactory.getLogger(GlLedgerBranchChangeByLedgerStep.class);

	@Resource
	private GlSystemDao glSystemDao;

	@Resource
	private GlLedgerPostBalDao glLedgerPostBalDao;

	@Resource
	private GlBranchChangeDao glBranchChangeDao;

	@Override
	public List<String> getNodeIdList(
			PartitionContext partitionContext,
			String centerId) {
		// Node ids are the distinct old branches of the pending changes; when there is no pending
		// change an empty list is returned.
		List<GlBranchChange> glBranchChanges =  this.getDealData();
		if(BusiUtil.isNull(glBranchChanges)){
			return new ArrayList<>();
		}
		Set<String> nodeIdSet = glBranchChanges.stream().map(GlBranchChange::getOldBranch)
				.collect(Collectors.toSet());

		return new ArrayList<>(nodeIdSet);
	}

	@Override
	public List<Segment> getSegmentList(PartitionContext partitionContext, DataLocation dataLocation) {
		List<GlBranchChange> glBranchChanges =  this.getDealData();
		// Without pending changes no segment is built, so the step reads and writes nothing;
		// otherwise segmentation is left to BaseSegmentStep.
		if(BusiUtil.isNull(glBranchChanges)){
			return new ArrayList<>();
		}
		return super.getSegmentList(partitionContext, dataLocation);
	}

	@Override
	public List<Segment> getSubSegmentList(StepContext stepContext) {
		Segment segment = stepContext.getSegment();
		// The segment of this context is not split further: it becomes the only sub-segment, or
		// there is none when it is absent.
		if(Objects.isNull(segment)){
			return new ArrayList<>();
		}
		List<Segment> segments = new ArrayList<>();
		segments.add(segment);
		return segments;
	}

	public void writeChunk(StepContext stepContext,List<GlLedgerPostBal> glLedgerPostBalList) {
		if(BusiUtil.isNotNull(glLedgerPostBalList)){
			logger.info("glLedgerBranchChangeByLedgerStep begin and glLedgerPostBalList size is [{}]",glLedgerPostBalList.size());
			// The change map is re-read from the database for each chunk and keyed by old branch,
			// so each row's branch is expected to have a pending change.
			Map<String,GlBranchChange> branchChangeMap = getBranchChangeMap();
			List<GlLedgerPostBal> insertGlLedgerPostBals = new ArrayList<>();
			List<GlLedgerPostBal> updateGlLedgerPostBals = new ArrayList<>();
			for(GlLedgerPostBal glLedgerPostBal:glLedgerPostBalList){
				GlBranchChange glBranchChange = branchChangeMap.get(glLedgerPostBal.getBranch());
				// The target key copies every key field of the old row except the branch, which is
				// replaced by the new branch from the change record.
				GlLedgerPostBal queryParam = new GlLedgerPostBal();
				queryParam.setSystemId(glLedgerPostBal.getSystemId());
				queryParam.setAcctInternalKey(glLedgerPostBal.getAcctInternalKey());
				queryParam.setBranch(glBranchChange.getNewBranch());
				queryParam.setCcy(glLedgerPostBal.getCcy());
				queryParam.setBusiProd(glLedgerPostBal.getBusiProd());
				queryParam.setAmtType(glLedgerPostBal.getAmtType());
				queryParam.setGlCode(glLedgerPostBal.getGlCode());
				queryParam.setProdType(glLedgerPostBal.getProdType());
				queryParam.setAccountingStatus(glLedgerPostBal.getAccountingStatus());
				GlLedgerPostBal newGlLedgerPostBal = glLedgerPostBalDao.selectByPrimaryKey(queryParam);
				// When no row with that key exists under the new branch, a row holding just the
				// old balance is inserted; otherwise the old balance is added to it, e.g. 100
				// moved onto an existing 50 gives 150.
				if(BusiUtil.isNull(newGlLedgerPostBal)){
					newGlLedgerPostBal = new GlLedgerPostBal();
					BeanUtils.copyProperties(queryParam,newGlLedgerPostBal);
					newGlLedgerPostBal.setBalance(glLedgerPostBal.getBalance());
					insertGlLedgerPostBals.add(newGlLedgerPostBal);
				}else{
					newGlLedgerPostBal.setBalance(newGlLedgerPostBal.getBalance().add(glLedgerPostBal.getBalance()));
					updateGlLedgerPostBals.add(newGlLedgerPostBal);
				}

			}
			// 删除老数据
			glLedgerPostBalDao.deleteAddBatch("deleteByPrimaryKey", glLedgerPostBalList);
			// The old rows are deleted by primary key before the new and updated rows are written,
			// so the old-branch balances are gone once the chunk finishes.
			if(BusiUtil.isNotNull(insertGlLedgerPostBals)){
				glLedgerPostBalDao.insertAddBatch(insertGlLedgerPostBals);
			}
			if(BusiUtil.isNotNull(updateGlLedgerPostBals)){
				glLedgerPostBalDao.updateAddBatch("updateByPrimaryKey", updateGlLedgerPostBals);
			}


		}else{
			logger.error("glLedgerBranchChangeByLedgerStep begin but glLedgerPostBalList size is [0]" );
		}
	}


	/**
	 * 取待处理的机构变更数据，按原机构组织
	 * @return
	 */
	private Map<String,GlBranchChange> getBranchChangeMap(){
		List<GlBranchChange> glBranchChanges =  this.getDealData();
		Map<String,GlBranchChange> glBranchChangeMap = new HashMap<>();
		for(GlBranchChange glBranchChange:glBranchChanges){
			// If two pending changes share an old branch, the one later in the query result
			// replaces the earlier.
			glBranchChangeMap.put(glBranchChange.getOldBranch(),glBranchChange);
		}
		return glBranchChangeMap;
	}


	/**
	 * 获取待处理数据
	 * @return List<GlBranchChange>
	 */
	private List<GlBranchChange> getDealData(){
		Map<String, Object> queryParam = new HashMap<>();
		// 处理生效日期
		queryParam.put("effectDate",glSystemDao.getDate().getNextRunDate());
		// Only records with adjust flag N that take effect on the next run date are selected; this
		// step does not change that flag.
		queryParam.put("adjustFlag","N");
		return glBranchChangeDao.selectList("selectByDate", queryParam);
	}

}

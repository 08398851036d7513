/*
 * Reads the subject total-check detail files and hands their rows to business processing, using
 * row-numbered paging. Each entry returned by remoteFiles becomes a node id. beforeSegment loads
 * that node's file, getPageList parses a page from an offset, and writeChunk passes each page to
 * businessDeal.
 */
package com.dalnovex.accounting.job.service.eodfile;

import com.dalnovex.accounting.dbmodel.BsSubjectBalanceSource;
import com.dalnovex.accounting.engine.fileaccess.api.SubjectTotalCheckFileAccess;
import com.dalnovex.accounting.job.base.AbstractFileRowNumStep;
import com.dalnovex.comet.batch.model.DataLocation;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.PartitionParam;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * <h1>总账文件接入处理Step</h1>
 */
@Service("subjectTotalCheckDetailFileDealStep")
public class SubjectTotalCheckDetailFileDealStep extends AbstractFileRowNumStep<BsSubjectBalanceSource, BsSubjectBalanceSource> {

	/**
	 * A single injected file-access service handles listing, loading, parsing and processing for
	 * this step.
	 */
	@Resource
	private SubjectTotalCheckFileAccess subjectTotalCheckFileAccess;

	/**
	 * 无额外分段条件
	 * 
	 * @param partitionParam  分区参数
	 * @param paramMap        传递的参数
	 */
	protected void getSegmentCondMap(PartitionParam partitionParam, Map<String, Object> paramMap) {

	}

	/**
	 * 获取待处理的文件列表
	 * 
	 * @param partitionContext  分区上下文
	 * @param centerId          中心id
	 * @return list
	 */
	public List<String> getNodeIdList(PartitionContext partitionContext, String centerId) {
		
		// An empty map is passed as the listing condition, so no filter is applied here.
		return subjectTotalCheckFileAccess.remoteFiles(new HashMap<String, Object>());
	}

	/**
	 * 拉取当前片文件
	 * 
	 * @param batchContext 一段处理上下文
	 */
	@Override
	public void beforeSegment(StepContext batchContext) {
        DataLocation dataLocation = batchContext.getDataLocation();
        String node = dataLocation.getNodeId();

		// The file must be loaded here before getPageList parses it; the first argument is passed
		// as null.
		subjectTotalCheckFileAccess.loadFile(null, node);
	}

	/**
	 * @param batchContext 一段处理上下文
	 * @param offset    偏移量
	 * @return 解析出的一页数据
	 */
	public List<BsSubjectBalanceSource> getPageList(StepContext batchContext, int offset) {
		String node = batchContext.getDataLocation().getNodeId();
		int pageSize = batchContext.getRuntimeProperties().getPageSize();
		// The page size comes from the runtime properties and the offset is given by the paging
		// base class.
		return subjectTotalCheckFileAccess.analyseFile(node, offset, pageSize);
	}

	public void writeChunk(StepContext batchContext, List<BsSubjectBalanceSource> items) {
		// Rows go to businessDeal, not to a plain insert, so this is where each page is processed.
		subjectTotalCheckFileAccess.businessDeal(items);
	}

}

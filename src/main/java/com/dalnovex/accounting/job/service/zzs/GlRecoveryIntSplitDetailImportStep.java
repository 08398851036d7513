/*
 * Partitioned import of recovery-interest split records from remote files. Each remote file name
 * returned by the access service becomes one node, and that node's file is loaded before paging.
 * Pages are then parsed by offset and runtime page size. Each chunk of parsed models goes back to
 * the same service for business processing. Input and output share one model type, so records are
 * written exactly as parsed.
 */
package com.dalnovex.accounting.job.service.zzs;

import com.dalnovex.accounting.fileAccess.api.RecoveryInterestFileAccessService;
import com.dalnovex.accounting.job.base.AbstractFileRowNumStep;
import com.dalnovex.accounting.vat.entity.RecoveryInterestSplitModel;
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
 * 增值税回收利息拆分数据导入service
 *
 */
@Service("glRecoveryIntSplitDetailImportStep")
public class GlRecoveryIntSplitDetailImportStep extends AbstractFileRowNumStep<RecoveryInterestSplitModel, RecoveryInterestSplitModel> {

	@Resource
	private RecoveryInterestFileAccessService recoveryInterestFileAccessService;

    /**
     * 获取远程文件列表，每个文件作为一个节点
     *
     * @return 节点列表
     */
    @Override
    public List<String> getNodeIdList(PartitionContext partitionContext, String centerId) {
        // An empty map is passed as the listing condition, and every file name returned becomes
        // its own node id.
        return recoveryInterestFileAccessService.remoteFiles(new HashMap<>());
    }

    /**
     * 分段查询之前的预处理.
     *
     * @param batchContext 批量任务的上下文
     */
    @Override
    public void beforeSegment(StepContext batchContext) {
        DataLocation dataLocation = batchContext.getDataLocation();
        String node = dataLocation.getNodeId();
        // Loads the file named by the current node id. getPageList later parses from that same
        // node id, so it relies on this load having happened first.
        recoveryInterestFileAccessService.loadFile(null, node);
    }

    /**
     *  分段查询，返回需要处理的输入数据.
     *
     * @param batchContext 批量任务的上下文
     * @param offset 当前偏移量
     */
    @Override
    public List<RecoveryInterestSplitModel> getPageList(StepContext batchContext, int offset) {
        String node = batchContext.getDataLocation().getNodeId();
		// The node id names the file loaded in beforeSegment, while the offset and the runtime
		// page size choose the slice to parse.
		return recoveryInterestFileAccessService.analyseFile(node,offset,batchContext.getRuntimeProperties().getPageSize());
	}

    /**
	 *  写入输出数据.
     *
     * @param batchContext 任务的上下文
     * @param items 写入的数据
     */
	@Override
	public void writeChunk(StepContext batchContext, List<RecoveryInterestSplitModel> items) {
    	recoveryInterestFileAccessService.businessDeal(items);
	}

	/**
	 * Adds no conditions, because partitioning here is by file node rather than by a segment
	 * query.
	 */
	@Override
	protected void getSegmentCondMap(PartitionParam partitionParam, Map<String, Object> map) {
	}
}

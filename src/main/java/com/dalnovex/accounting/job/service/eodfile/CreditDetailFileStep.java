/*
 * Loads credit files of type EOD_VAT_REL as a partitioned batch step, with one node per remote
 * file. getNodeIdList lists the remote files and beforeSegment loads the current one. getPageList
 * asks the access service to parse one page of that file, and writeChunk passes each page to
 * businessDeal. afterPartition removes credit rows one branch at a time for every branch in the
 * branch table.
 */
package com.dalnovex.accounting.job.service.eodfile;

import com.dalnovex.accounting.dbmodel.GlCreditSource;
import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.engine.dao.impl.GlCreditDao;
import com.dalnovex.accounting.engine.fileaccess.api.CreditFileAccessService;
import com.dalnovex.accounting.engine.fileaccess.enums.FileTypeEnum;
import com.dalnovex.accounting.fm.dao.GlFmBranchDao;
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

@Service("creditDetailFileStep")
public class CreditDetailFileStep extends AbstractFileRowNumStep<GlCreditSource, GlCreditSource> {

    @Resource
    private CreditFileAccessService creditFileAccessService;
    @Resource
    private GlFmBranchDao glFmBranchDao;
    @Resource
    private GlCreditDao glCreditDao;

    /**
     * Adds no segment conditions, so the map stays exactly as it was passed in.
     */
    @Override
    protected void getSegmentCondMap(PartitionParam partitionParam, Map<String, Object> map) {
    }

    @Override
    public List<String> getNodeIdList(PartitionContext partitionContext, String centerId) {
        return creditFileAccessService.remoteFiles(FileTypeEnum.EOD_VAT_REL.getCode());
    }

    /**
     * Loads the file named by the current node id through the access service, passing null as the
     * first argument, before that node's pages are read.
     */
    @Override
    public void beforeSegment(StepContext batchContext) {
        DataLocation dataLocation = batchContext.getDataLocation();
        String node = dataLocation.getNodeId();
        creditFileAccessService.loadFile(null, node);
    }

    /**
     * The index and the runtime page size choose the page; parsing and row conversion are done
     * entirely by analyseFile.
     */
    @Override
    public List<GlCreditSource> getPageList(StepContext batchContext, int index) {
        String node = batchContext.getDataLocation().getNodeId();
        int pageSize = batchContext.getRuntimeProperties().getPageSize();
        return creditFileAccessService.analyseFile(node, index, pageSize);
    }

    @Override
    public void writeChunk(StepContext batchContext, List<GlCreditSource> items) {
        creditFileAccessService.businessDeal(items);
    }
    /**
     * Runs one deleteByBranch per branch returned by selectAll, keyed on the branch value. An
     * empty branch table deletes nothing.
     */
    @Override
    public void afterPartition(PartitionContext batchContext) {
	// 重跑删除现有的
        List<GlFmBranch> glFmBranchList = glFmBranchDao.selectAll();
        for (GlFmBranch glFmBranch:glFmBranchList
             ) {
            Map<String,Object> deleteParam =  new HashMap<>();
            deleteParam.put("branch",glFmBranch.getBranch());
            glCreditDao.delete("deleteByBranch",deleteParam);
        }
    }

}

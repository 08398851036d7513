/*
 * Reads EOD_POST detail files into BsGlPostSource rows. getNodeIdList asks the file service for
 * the remote files, and each returned id becomes a node. beforeSegment calls loadFile for the
 * current node, getPageList reads rows from it at an offset in runtime page-size slices, and
 * writeChunk hands each slice to insertSource.
 */
package com.dalnovex.accounting.job.service.eodfile;

import com.dalnovex.accounting.dbmodel.BsGlPostSource;
import com.dalnovex.accounting.engine.fileaccess.api.BsGlPostFileAccessService;
import com.dalnovex.accounting.engine.fileaccess.enums.FileTypeEnum;
import com.dalnovex.accounting.job.base.AbstractFileRowNumStep;
import com.dalnovex.comet.batch.model.DataLocation;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.PartitionParam;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("bsGlPostSourceAccessStep")
public class BsGlPostSourceAccessStep extends AbstractFileRowNumStep<BsGlPostSource, BsGlPostSource> {
    private static final Logger log = LoggerFactory.getLogger(BsGlPostSourceAccessStep.class);

    @Resource
    private BsGlPostFileAccessService bsGlPostFileAccessService;

    /**
     * Left empty, so segments carry no extra query conditions; the rows come from the node's file.
     */
    protected void getSegmentCondMap(PartitionParam partitionParam, Map<String, Object> map) {}

    public List<String> getNodeIdList(PartitionContext partitionContext, String centerId) {
        // The second argument is null here, whereas the amount-sum access step passes a
        // FileSystemEnum code for each of its two lists.
        return this.bsGlPostFileAccessService.remoteFiles(FileTypeEnum.EOD_POST.getCode(), null);
    }

    @Override
    public void beforeSegment(StepContext batchContext) {
        DataLocation dataLocation = batchContext.getDataLocation();
        String node = dataLocation.getNodeId();
        // loadFile is called with the node id for each segment, in the beforeSegment hook before
        // getPageList reads that node.
        this.bsGlPostFileAccessService.loadFile(null, node);
    }

    public List<BsGlPostSource> getPageList(StepContext batchContext, int offset) {
        String node = batchContext.getDataLocation().getNodeId();
        int pageSize = batchContext.getRuntimeProperties().getPageSize();
        // The offset and the runtime page size bound each read. For example, with page size 500,
        // the second page starts at offset 500 within the same node.
        return this.bsGlPostFileAccessService.analyseFile(node, offset, pageSize);
    }

    public void writeChunk(StepContext batchContext, List<BsGlPostSource> items) {
        // Whole pages go to insertSource unchanged; any filtering or conversion is left to the
        // file service.
        this.bsGlPostFileAccessService.insertSource(items);
    }
}

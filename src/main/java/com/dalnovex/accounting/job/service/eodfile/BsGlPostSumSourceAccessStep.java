/*
 * Reads EOD_POST_AMOUNT_SUM files from the FIN and VIS sources into BsEodPostSumSource rows. The
 * file ids from both sources form one node list, and each node is loaded before it is paged. Pages
 * are read by offset and handed to insertSource, the same pattern the detail-entry access step
 * uses.
 */
package com.dalnovex.accounting.job.service.eodfile;

import com.dalnovex.accounting.dbmodel.BsEodPostSumSource;
import com.dalnovex.accounting.engine.fileaccess.enums.FileSystemEnum;
import com.dalnovex.accounting.engine.fileaccess.enums.FileTypeEnum;
import com.dalnovex.accounting.engine.fileaccess.service.EodPostSumSourceAccessImpl;
import com.dalnovex.accounting.job.base.AbstractFileRowNumStep;
import com.dalnovex.comet.batch.model.DataLocation;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.PartitionParam;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 发生额汇总文件访问.
 */
@Service("bsGlPostSumSourceAccessStep")
public class BsGlPostSumSourceAccessStep extends AbstractFileRowNumStep<BsEodPostSumSource, BsEodPostSumSource> {
    private static final Logger log = LoggerFactory.getLogger(BsGlPostSumSourceAccessStep.class);
    
    @Resource
    private EodPostSumSourceAccessImpl eodPostSumSourceAccess;

    /**
     * Empty, so segments add no query conditions of their own.
     */
    protected void getSegmentCondMap(PartitionParam partitionParam, Map<String, Object> map) {}

    /**
     * FIN files come first, then VIS files, and each id is a separate node. The two lists are
     * joined as returned, without removing duplicate ids. For example, 2 FIN files and 1 VIS file
     * give three nodes.
     */
    public List<String> getNodeIdList(PartitionContext partitionContext, String centerId) {
        List<String> nodeIdList = new ArrayList<>();
        nodeIdList.addAll(this.eodPostSumSourceAccess.remoteFiles(FileTypeEnum.EOD_POST_AMOUNT_SUM.getCode(), FileSystemEnum.FIN.getCode()));
        nodeIdList.addAll(this.eodPostSumSourceAccess.remoteFiles(FileTypeEnum.EOD_POST_AMOUNT_SUM.getCode(), FileSystemEnum.VIS.getCode()));
        return nodeIdList;
    }

    @Override
    public void beforeSegment(StepContext batchContext) {
        DataLocation dataLocation = batchContext.getDataLocation();
        String node = dataLocation.getNodeId();
        // The first argument is null, as in the detail-entry step. Only the node id picks the file
        // to load.
        this.eodPostSumSourceAccess.loadFile(null, node);
    }

    public List<BsEodPostSumSource> getPageList(StepContext batchContext, int offset) {
        String node = batchContext.getDataLocation().getNodeId();
        int pageSize = batchContext.getRuntimeProperties().getPageSize();
        // The offset and runtime page size bound each read. A node yielding fewer rows than the
        // page size returns a short final page.
        return this.eodPostSumSourceAccess.analyseFile(node, offset, pageSize);
    }

    public void writeChunk(StepContext batchContext, List<BsEodPostSumSource> items) {
        // Each page is passed to insertSource as read, and persisting the rows is left to the
        // access service.
        this.eodPostSumSourceAccess.insertSource(items);
    }
}

/*
 * Loads end-of-day posting source files from the CRK file system into the source table.
 * getNodeIdList asks the access service for remote EOD_POST_CRK files, and each file becomes one
 * partition node. beforeSegment loads the node's file, getPageList parses pageSize rows from the
 * given offset, and writeChunk inserts the parsed rows. All file handling is delegated to
 * EodPostFileAccessService.
 */
package com.dalnovex.accounting.job.service.eodfile;

import com.dalnovex.accounting.dbmodel.BsEodPostSource;
import com.dalnovex.accounting.engine.fileaccess.api.EodPostFileAccessService;
import com.dalnovex.accounting.engine.fileaccess.enums.FileSystemEnum;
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

/**
 * 文件解析
 */
@Service("eodPostSourceAccessStep")
public class EodPostSourceAccessStep extends AbstractFileRowNumStep<BsEodPostSource,BsEodPostSource> {

    private static final Logger log = LoggerFactory.getLogger(EodPostSourceAccessStep.class);

    @Resource
    private EodPostFileAccessService eodPostFileAccessService;

    @Override
    protected void getSegmentCondMap(PartitionParam partitionParam, Map<String, Object> map) {

    }

    @Override
    public List<String> getNodeIdList(PartitionContext partitionContext, String centerId) {
       return eodPostFileAccessService.remoteFiles(FileTypeEnum.EOD_POST_CRK.getCode(),FileSystemEnum.CRK.getCode());
    }

    @Override
    public void beforeSegment(StepContext batchContext) {
        DataLocation dataLocation = batchContext.getDataLocation();
        String node = dataLocation.getNodeId();
        // The first argument is passed as null; the node id alone names the file to load.
        eodPostFileAccessService.loadFile(null,node);
    }

    @Override
    public List<BsEodPostSource> getPageList(StepContext batchContext, int offset) {
        String node = batchContext.getDataLocation().getNodeId();
        int pageSize = batchContext.getRuntimeProperties().getPageSize();
       // The offset comes from the batch framework, so successive calls walk through the file one
       // page at a time.
       return eodPostFileAccessService.analyseFile(node,offset,pageSize);
    }

    @Override
    public void writeChunk(StepContext batchContext, List<BsEodPostSource> items) {
        eodPostFileAccessService.insertSource(items);
    }
}

/*
 * Loads the day and before subject balance files for one systemId into the source table as a paged
 * file step. getNodeIdList lists both kinds of remote file as nodes. beforeSegment loads a node's
 * file and clears its earlier source rows, getPageList parses a page, and writeChunk inserts it.
 * Every method gets the service from the factory with the DAY type code, so before-type nodes go
 * through that service as well.
 */
package com.dalnovex.accounting.job.service.eodfile;

import com.dalnovex.accounting.dbmodel.GlSubjectAmountSource;
import com.dalnovex.accounting.engine.fileaccess.api.SubjectAmountFileAccessService;
import com.dalnovex.accounting.engine.fileaccess.enums.FileTypeEnum;
import com.dalnovex.accounting.engine.fileaccess.factory.SubjectAmountFileAccessFactory;
import com.dalnovex.accounting.job.base.AbstractFileRowNumStep;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.comet.batch.model.DataLocation;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.PartitionParam;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 科目余额账表数据读取-源表
 *
 */
@Service("subjectAmountSourceAccessStep")
public class SubjectAmountSourceAccessStep extends AbstractFileRowNumStep<GlSubjectAmountSource, GlSubjectAmountSource> {

    @Resource
    private SubjectAmountFileAccessFactory subjectAmountFileAccessFactory;

    @Override
    protected void getSegmentCondMap(PartitionParam partitionParam, Map<String, Object> map) {

    }

    @Override
    public List<String> getNodeIdList(PartitionContext partitionContext, String centerId) {
        // systemId may be null; it is passed to both file listings as read.
        String systemId = (String)partitionContext.getParam("systemId");
        SubjectAmountFileAccessService subjectAmountFileAccess = subjectAmountFileAccessFactory.getInstance(FileTypeEnum.SUBJECT_AMOUNT_DAY.getCode());
        //远程文件地址  文件序号字符串
        List<String> dayFiles = subjectAmountFileAccess.remoteFiles(FileTypeEnum.SUBJECT_AMOUNT_DAY.getCode(), systemId);
        List<String> beforeFiles = subjectAmountFileAccess.remoteFiles(FileTypeEnum.SUBJECT_AMOUNT_BEFORE.getCode(), systemId);
        // Day entries come first, then before entries. For two day files and one before file, the
        // list has three nodes in that order, and duplicates across the two lists are kept.
        List<String> finalList = new ArrayList<>();
        finalList.addAll(dayFiles);
        finalList.addAll(beforeFiles);
        return finalList;
    }

    @Override
    public void beforeSegment(StepContext batchContext) {
        SubjectAmountFileAccessService subjectAmountFileAccess = subjectAmountFileAccessFactory.getInstance(FileTypeEnum.SUBJECT_AMOUNT_DAY.getCode());
        //文件序号
        DataLocation dataLocation = batchContext.getDataLocation();
        String node = dataLocation.getNodeId();
        // The first argument is null, so only the node id picks the file to load.
        subjectAmountFileAccess.loadFile(null, node);
        // Only a non-null, non-empty node id triggers deleteSource. It runs after the file is
        // loaded and before writeChunk inserts any parsed page, so a rerun of the node starts
        // without rows stored for it earlier.
        if(BusiUtil.isNotNull(node)) {
            subjectAmountFileAccess.deleteSource(node);
        }
    }

    @Override
    public List<GlSubjectAmountSource> getPageList(StepContext batchContext, int offset) {
        SubjectAmountFileAccessService subjectAmountFileAccess = subjectAmountFileAccessFactory.getInstance(FileTypeEnum.SUBJECT_AMOUNT_DAY.getCode());
        String node = batchContext.getDataLocation().getNodeId();
        int pageSize = batchContext.getRuntimeProperties().getPageSize();
        // The offset from the paging base class and the runtime page size go to analyseFile
        // unchanged.
        return subjectAmountFileAccess.analyseFile(node, offset, pageSize);
    }

    @Override
    public void writeChunk(StepContext batchContext, List<GlSubjectAmountSource> items) {
        SubjectAmountFileAccessService subjectAmountFileAccess = subjectAmountFileAccessFactory.getInstance(FileTypeEnum.SUBJECT_AMOUNT_DAY.getCode());
        // Inserts the parsed page as is, after beforeSegment has cleared the node's earlier rows.
        subjectAmountFileAccess.insertSource(items);
    }

}

/*
 * Loads the SUBJECT_AMOUNT_AFTER balance files into the source table as a paged file step.
 * getNodeIdList turns each remote file entry into a node. beforeSegment loads that node's file,
 * getPageList parses it one page at a time, and writeChunk inserts each page. The step keeps no
 * state of its own, because every method gets the service from the factory using the same file
 * type code.
 */
package com.dalnovex.accounting.job.service.eodfile;

import com.dalnovex.accounting.dbmodel.GlSubjectAmountSource;
import com.dalnovex.accounting.engine.fileaccess.api.SubjectAmountFileAccessService;
import com.dalnovex.accounting.engine.fileaccess.enums.FileTypeEnum;
import com.dalnovex.accounting.engine.fileaccess.factory.SubjectAmountFileAccessFactory;
import com.dalnovex.accounting.job.base.AbstractFileRowNumStep;
import com.dalnovex.comet.batch.model.DataLocation;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.PartitionParam;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 科目余额当前文件读取-源表
 *
 */
@Service("subjectAmountAfterSourceAccessStep")
public class SubjectAmountAfterSourceAccessStep extends AbstractFileRowNumStep<GlSubjectAmountSource, GlSubjectAmountSource> {

    /**
     * Gives the file access service for a file type code; each method looks it up here instead of
     * storing it.
     */
    @Resource
    private SubjectAmountFileAccessFactory subjectAmountFileAccessFactory;

    @Override
    protected void getSegmentCondMap(PartitionParam partitionParam, Map<String, Object> map) {
    }

    @Override
    public List<String> getNodeIdList(PartitionContext partitionContext, String centerId) {
        // Unlike the day/before source step, this remote file list is not filtered by a systemId
        // parameter. Each returned string becomes one node id.
        SubjectAmountFileAccessService subjectAmountFileAccess = subjectAmountFileAccessFactory.getInstance(FileTypeEnum.SUBJECT_AMOUNT_AFTER.getCode());
        //远程文件地址  文件序号字符串
        return subjectAmountFileAccess.remoteFiles(FileTypeEnum.SUBJECT_AMOUNT_AFTER.getCode());
    }

    @Override
    public void beforeSegment(StepContext batchContext) {
        SubjectAmountFileAccessService subjectAmountFileAccess = subjectAmountFileAccessFactory.getInstance(FileTypeEnum.SUBJECT_AMOUNT_AFTER.getCode());
        //文件序号
        DataLocation dataLocation = batchContext.getDataLocation();
        String node = dataLocation.getNodeId();
        // The first argument is null, so only the node id picks the file. Loading happens once per
        // segment, before getPageList reads that node's pages.
        subjectAmountFileAccess.loadFile(null, node);
    }

    @Override
    public List<GlSubjectAmountSource> getPageList(StepContext batchContext, int offset) {
        SubjectAmountFileAccessService subjectAmountFileAccess = subjectAmountFileAccessFactory.getInstance(FileTypeEnum.SUBJECT_AMOUNT_AFTER.getCode());
        String node = batchContext.getDataLocation().getNodeId();
        int pageSize = batchContext.getRuntimeProperties().getPageSize();
        // The offset comes from the paging base class and the page size from the runtime
        // properties. Both go to analyseFile unchanged.
        return subjectAmountFileAccess.analyseFile(node, offset, pageSize);
    }

    @Override
    public void writeChunk(StepContext batchContext, List<GlSubjectAmountSource> items) {
        SubjectAmountFileAccessService subjectAmountFileAccess = subjectAmountFileAccessFactory.getInstance(FileTypeEnum.SUBJECT_AMOUNT_AFTER.getCode());
        // Inserts the parsed rows as they are; unlike the day/before source step, no rows are
        // deleted for the node first.
        subjectAmountFileAccess.insertSource(items);
    }

}

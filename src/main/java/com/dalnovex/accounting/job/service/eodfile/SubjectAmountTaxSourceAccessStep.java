/*
 * Loads tax subject-amount files into the source table using row-numbered paging. Each entry
 * returned by remoteFiles becomes a node id. beforeSegment loads the file for its node,
 * getPageList parses one page of that file from an offset, and writeChunk inserts each parsed page
 * as source rows.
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
 * <h1>科目金额税务源数据接入Step</h1>
 *
 * @ClassName: SubjectAmountTaxSourceAccessStep
 * @Description: 将科目金额税务文件中的数据接入系统库 以文件为单位进行分段处理
 */
@Service("subjectAmountTaxSourceAccessStep")
public class SubjectAmountTaxSourceAccessStep extends
        AbstractFileRowNumStep<GlSubjectAmountSource, GlSubjectAmountSource> {

    /**
     * Every method looks up the same tax-type service from this factory.
     */
    @Resource
    private SubjectAmountFileAccessFactory subjectAmountFileAccessFactory;

    // 无额外分段条件
    protected void getSegmentCondMap(PartitionParam partitionParam, Map<String, Object> paramMap) {

    }


    /**
     * The returned entries become the node ids that beforeSegment and getPageList later read back
     * from the data location.
     */
    public List<String> getNodeIdList(PartitionContext partitionContext, String centerId) {
        SubjectAmountFileAccessService subjectAmountFileAccess = subjectAmountFileAccessFactory.getInstance(FileTypeEnum.SUBJECT_AMOUNT_TAX.getCode());
        return subjectAmountFileAccess.remoteFiles(FileTypeEnum.SUBJECT_AMOUNT_TAX.getCode());
    }

    /**
     * 拉取当前片文件
     *
     * @param batchContext 一段处理上下文
     */
    @Override
    public void beforeSegment(StepContext batchContext) {
        SubjectAmountFileAccessService subjectAmountFileAccess = subjectAmountFileAccessFactory.getInstance(FileTypeEnum.SUBJECT_AMOUNT_TAX.getCode());
        DataLocation dataLocation = batchContext.getDataLocation();
        String node = dataLocation.getNodeId();

        // The file must be loaded here before getPageList parses it; the first argument is passed
        // as null.
        subjectAmountFileAccess.loadFile(null, node);
    }

    /**
     * @param batchContext 一段处理上下文
     * @param offset    偏移量
     * @return 解析出的一页数据
     */
    public List<GlSubjectAmountSource> getPageList(StepContext batchContext, int offset) {
        SubjectAmountFileAccessService subjectAmountFileAccess = subjectAmountFileAccessFactory.getInstance(FileTypeEnum.SUBJECT_AMOUNT_TAX.getCode());
        String node = batchContext.getDataLocation().getNodeId();
        int pageSize = batchContext.getRuntimeProperties().getPageSize();
        // Each call returns at most one page of rows, starting at the given offset, with the size
        // taken from the runtime properties.
        return subjectAmountFileAccess.analyseFile(node, offset, pageSize);
    }

    public void writeChunk(StepContext batchContext, List<GlSubjectAmountSource> items) {
        SubjectAmountFileAccessService subjectAmountFileAccess = subjectAmountFileAccessFactory.getInstance(FileTypeEnum.SUBJECT_AMOUNT_TAX.getCode());
        // Inserts the parsed rows unchanged; any checking happens inside the service.
        subjectAmountFileAccess.insertSource(items);
    }

}

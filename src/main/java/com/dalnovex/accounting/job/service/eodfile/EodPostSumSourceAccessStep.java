/*
 * Loads end-of-day posting-sum files of type EOD_POST_AMOUNT_SUM from the CRK file system into the
 * database, one file per segment. getNodeIdList asks the shared access service for the file list,
 * and each entry serves as a node id. For a node, beforeSegment loads the file. getPageList then
 * reads it in pages of the configured page size, starting at beginIndex, and writeChunk hands each
 * page to insertSource. Loading comes before any page read because both steps name the file only
 * by that node id on the same access service.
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

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 汇总表操作明细表 读取文件并插入数据库
 **/
@Service("eodPostSumSourceAccessStep")
public class EodPostSumSourceAccessStep extends AbstractFileRowNumStep<BsEodPostSumSource, BsEodPostSumSource> {

    /**
     * The access service does all file and database work. This step only picks the file type and
     * system code and passes the node id along.
     */
    @Resource
    private EodPostSumSourceAccessImpl eodPostSumSourceAccess;

    /**
     * Left empty, so no extra conditions are added to a segment's condition map.
     */
    @Override
    protected void getSegmentCondMap(PartitionParam partitionParam, Map<String, Object> condMap) {
    }

    /**
     * 获取nodeId列表
     */
    public List<String> getNodeIdList(PartitionContext partitionContext, String centerId) {
        // The list depends only on the two enum codes. The partition context and center id are not
        // used.
        List<String> fileList = eodPostSumSourceAccess.remoteFiles(FileTypeEnum.EOD_POST_AMOUNT_SUM.getCode(),
            FileSystemEnum.CRK.getCode());
        return fileList;
    }

    /**
     * 每个文件处理前
     */
    @Override
    public void beforeSegment(StepContext stepContext) {
        DataLocation dataLocation = stepContext.getDataLocation();
        String node = dataLocation.getNodeId();
        // 单文件加载
        eodPostSumSourceAccess.loadFile(null, node);
    }

    /**
     * 当前文件内容分页读取
     */
    @Override
    public List<BsEodPostSumSource> getPageList(StepContext stepContext, int beginIndex) {
        String node = stepContext.getDataLocation().getNodeId();
        int pageSize = stepContext.getRuntimeProperties().getPageSize();
        // beginIndex and pageSize are passed through unchanged, so all paging arithmetic lies
        // outside this step.
        List<BsEodPostSumSource> pageList = eodPostSumSourceAccess.analyseFile(node, beginIndex, pageSize);
        return pageList;
    }

    /**
     * 批量处理
     */
    @Override
    public void writeChunk(StepContext stepContext, List<BsEodPostSumSource> eLi) {
        // The page is inserted exactly as read. Input and output share one entity type, so there
        // is no conversion step.
        eodPostSumSourceAccess.insertSource(eLi);
    }
}

/*
 * Loads tax-free summary files of type EOD_TAX_FREE_SUM from the CLM system into the database, one
 * file per segment. getNodeIdList supplies the file names as node ids. beforeSegment loads the
 * named file and getPageList reads it in pages from beginIndex. writeChunk then writes each page
 * twice, first through insertSource and then through insertTarget.
 */
package com.dalnovex.accounting.job.service.eodfile;

import com.dalnovex.accounting.dbmodel.EodTaxFreeSource;
import com.dalnovex.accounting.engine.fileaccess.enums.FileSystemEnum;
import com.dalnovex.accounting.engine.fileaccess.enums.FileTypeEnum;
import com.dalnovex.accounting.engine.fileaccess.service.EodTaxFreeSourceAccessImpl;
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
 * 读取文件并插入数据库
 */
@Service("eodTaxFreeSourceAccessStep")
public class EodTaxFreeSourceAccessStep extends AbstractFileRowNumStep<EodTaxFreeSource, EodTaxFreeSource> {

    /**
     * Every file and database call goes through this access service, keyed by the node id.
     */
    @Resource
    private EodTaxFreeSourceAccessImpl eodTaxFreeSourceAccess;

    /**
     * Left empty, so no segment conditions are added.
     */
    @Override
    protected void getSegmentCondMap(PartitionParam partitionParam, Map<String, Object> condMap) {
    }

    /**
     * 获取nodeId列表
     */
    public List<String> getNodeIdList(PartitionContext partitionContext, String centerId) {
        // Uses the same type and system codes as the tax-free file check step.
        List<String> fileList = eodTaxFreeSourceAccess.remoteFiles(FileTypeEnum.EOD_TAX_FREE_SUM.getCode(),
            FileSystemEnum.CLM.getCode());
        return fileList;
    }

    @Override
    public void beforeSegment(StepContext stepContext) {
        DataLocation dataLocation = stepContext.getDataLocation();
        String node = dataLocation.getNodeId();
        // Null first argument. The node id names the file that the following page reads use.
        eodTaxFreeSourceAccess.loadFile(null, node);
    }

    @Override
    public List<EodTaxFreeSource> getPageList(StepContext stepContext, int beginIndex) {
        String node = stepContext.getDataLocation().getNodeId();
        int pageSize = stepContext.getRuntimeProperties().getPageSize();
        // beginIndex and the configured page size are forwarded unchanged.
        List<EodTaxFreeSource> pageList = eodTaxFreeSourceAccess.analyseFile(node, beginIndex, pageSize);
        return pageList;
    }

    @Override
    public void writeChunk(StepContext stepContext, List<EodTaxFreeSource> dataList) {
        // Both inserts get the same list, source first and target second.
        eodTaxFreeSourceAccess.insertSource(dataList);
        eodTaxFreeSourceAccess.insertTarget(dataList);
    }
}

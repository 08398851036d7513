// Stand-in for the maker's online batch engine: a file batch that an online request starts. The segmenter's
// beforePartition comes first; asking for the nodes then downloads the step's files and hands their parsed rows to
// processInsertData; the rows of the batch are segmented over the key of the step's row type, each page goes to
// processData with the parameters the partition set, and afterStep ends the run with doAfterAllAnalysed.
package com.dalnovex.comet.batch.online;

import com.dalnovex.comet.batch.AbstractSegmentStep;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.PostPositionContext;
import com.dalnovex.comet.batch.model.StepContext;
import com.dalnovex.comet.batch.online.common.BatchTranParam;
import com.dalnovex.comet.batch.online.common.BatchTranParamFactory;
import com.dalnovex.comet.batch.online.common.StepTypeFactory;
import com.dalnovex.comet.batch.online.configure.BatchOnlienCheckCommon;
import com.dalnovex.comet.batch.online.entity.BatchOnlineCheckPo;
import com.dalnovex.comet.file.core.FileParseUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Resource;

public abstract class AbstractOnlineBatchStep<T, O> extends AbstractSegmentStep<T, O> {

    /** The parameters of each running partition, by run, that its segments see. */
    private final Map<String, Map<String, Object>> partitionParams = new ConcurrentHashMap<>();

    @Resource
    private BatchOnlienCheckCommon batchOnlienCheckCommon;

    public abstract List<File> downLoadFile(PartitionContext partitionContext);

    public abstract void processInsertData(PartitionContext partitionContext, List<List<T>> bodyDatas);

    public abstract void processData(StepContext stepContext, List<O> list);

    public abstract void doAfterAllAnalysed(PartitionContext partitionContext);

    /** Registers the online run as processing in the online-batch check table. */
    public void initProcess(PartitionContext partitionContext) {
        BatchTranParam batchTranParam = BatchTranParamFactory.getBatchTranParam(partitionContext);
        BatchOnlineCheckPo check = new BatchOnlineCheckPo();
        check.setJobRunId(batchTranParam.getJobRunId());
        check.setBatchNo(batchTranParam.getBatchNo());
        check.setTranStatus("P");
        batchOnlienCheckCommon.insert(check);
    }

    @Override
    public List<String> getNodeIdList(PartitionContext partitionContext, String centerId) {
        List<List<T>> bodyDatas = new ArrayList<>();
        for (File file : downLoadFile(partitionContext)) {
            bodyDatas.add(FileParseUtils.getFileData(file.getParent(), file.getName(),
                    StepTypeFactory.getStepType(partitionContext).getFileFormat()).getBodyData());
        }
        processInsertData(partitionContext, bodyDatas);
        partitionParams.put(partitionContext.getExeId(), new HashMap<>(partitionContext.getParamsMap()));
        return super.getNodeIdList(partitionContext, centerId);
    }

    @Override
    public void beforeSegment(StepContext stepContext) {
        partitionParams.getOrDefault(stepContext.getExeId(), Collections.emptyMap()).forEach((key, value) -> {
            if (stepContext.getParam(key) == null) {
                stepContext.setParam(key, value);
            }
        });
    }

    @Override
    public void writeChunk(StepContext stepContext, List<O> list) {
        processData(stepContext, list);
    }

    @Override
    public void afterStep(PostPositionContext postPositionContext) {
        try {
            doAfterAllAnalysed(postPositionContext);
        } finally {
            partitionParams.remove(postPositionContext.getExeId());
        }
    }
}

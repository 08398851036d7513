/*
 * Runs one segment of a step whose location and range the caller has already chosen. The input's
 * exeId, stepName, partition parameters, runtime properties, data location and optional segment
 * are copied into a StepContext. The context is flagged service=Y, given the caller's parameter
 * map, and handed to the launcher synchronously. Unlike the backup path, this path does no
 * step-type check, no node, table or segment enumeration, and no before or after hooks. The
 * returned output carries only the step name and exe id set here.
 */
package com.dalnovex.accounting.job.base.backup.service;

import com.dalnovex.comet.batch.AbstractFileSegmentStep;
import com.dalnovex.comet.batch.api.IBStep;
import com.dalnovex.comet.batch.api.IStepLauncher;
import com.dalnovex.comet.batch.model.DataLocation;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.Segment;
import com.dalnovex.comet.batch.model.StepContext;
import com.dalnovex.comet.batch.service.model.ExeInput;
import com.dalnovex.comet.batch.service.model.ExeOutput;
import com.dalnovex.comet.batch.service.model.FullSegment;
import com.dalnovex.comet.batch.service.service.BatchServiceImpl;
import com.dalnovex.comet.commons.utils.SpringContextUtil;
import com.dalnovex.comet.dbsharding.api.HintManager;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.stereotype.Service;

@Service
public class BatchServiceNew {

    private static final Logger log = LoggerFactory.getLogger(BatchServiceImpl.class);

    @Resource
    private IStepLauncher stepLauncher;

    /**
     * 方法执行方法
     *
     * @param exeInput
     * @return
     */
    public ExeOutput segmentExe(ExeInput exeInput) {
        // The output is filled before execution but returned only if the launcher completes
        // without throwing.
        ExeOutput exeOutput = new ExeOutput();
        exeOutput.setStepName(exeInput.getStepName());
        exeOutput.setExeId(exeInput.getExeId());
        try {
            Segment segment = null;
            // With no segment in the input, the StepContext is built with a null segment;
            // otherwise the range and row count are copied into a new Segment.
            if (exeInput.getSegment() != null) {
                segment = new Segment(exeInput.getSegment().getSegmentStart(),
                        exeInput.getSegment().getSegmentEnd(),
                        exeInput.getSegment().getSegmentRowCount());
            }
            // The data location is used exactly as supplied, so the caller must already have
            // resolved the node, table and data center.
            StepContext stepContext = new StepContext(exeInput.getExeId(),
                    exeInput.getStepName(), exeInput.getPartitionParam(),
                    exeInput.getRuntimeProperties(), exeInput.getDataLocation(), segment);

            stepContext.setParam("service", "Y");
            // The caller's parameter map is applied after the service flag.
            stepContext.putAllIntoParamsMap(exeInput.getParamsMap());

            this.stepLauncher.run(stepContext);
        } catch (Exception e) {
            // The failure is logged without its details and rethrown unchanged, so it reaches the
            // controller and the HTTP caller.
            log.error("batch执行异常");
            throw e;
        }

        return exeOutput;
    }

    private void setMdcParam(ExeInput exeInput) {
        MDC.put("stepName", exeInput.getStepName());
        MDC.put("stepRunId", exeInput.getExeId());
    }

    private List<FullSegment> buildSegment(IBStep step, PartitionContext partitionContext) {
        List<FullSegment> result = new LinkedList<>();
        List<String> nodes = step.getNodeIdList(partitionContext, (String) null);

        log.info("批量测试-分段Step-Nodes:[{}]", nodes);
        if (CollectionUtils.isNotEmpty(nodes)) {
            Iterator<String> nodeIterator = nodes.iterator();

            while (nodeIterator.hasNext()) {
                String node = nodeIterator.next();
                List<String> tableIds = step.getTableIdList(partitionContext, (String) null, node);
                log.info("批量测试-分段Step-TableIds:[{}]", tableIds);
                if (CollectionUtils.isNotEmpty(tableIds)) {
                    Iterator<String> tableIdIterator = tableIds.iterator();

                    while (tableIdIterator.hasNext()) {
                        String tableId = tableIdIterator.next();
                        List<Segment> segments = step.getSegmentList(partitionContext, new DataLocation((String) null, node, tableId));
                        log.info("批量测试-分段Step-Segments:[{}]", segments);
                        if (CollectionUtils.isNotEmpty(segments)) {
                            Iterator<Segment> segmentIterator = segments.iterator();

                            while (segmentIterator.hasNext()) {
                                Segment segment = segmentIterator.next();

                                try {
                                    // 文件分段无数据中心
                                    String dataCenter;
                                    if (step instanceof AbstractFileSegmentStep) {
                                        dataCenter = null;
                                    } else {
                                        HintManager hintManager = SpringContextUtil.getBean(HintManager.class);
                                        dataCenter = hintManager.getDataCenter(node);
                                    }

                                    result.add(new FullSegment(node, tableId, String.valueOf(segment.getSegmentStart()),
                                            String.valueOf(segment.getSegmentEnd()),
                                            String.valueOf(segment.getSegmentRowCount()),
                                            dataCenter));
                                } catch (Exception e) {
                                    throw e;
                                }
                            }
                        }
                    }
                }
            }

            return result;
        } else {
            return result;
        }
    }

    /**
     * Replaces the container-injected launcher that segmentExe uses.
     */
    public void setStepLauncher(IStepLauncher stepLauncher) {
        this.stepLauncher = stepLauncher;
    }

}

/*
 * Runs a batch segment step over GlRptDraftHeader items by forwarding each hook to
 * VatCmptProjDataService with the mode "SUM". Except for that mode it is identical to
 * VatCmptDataSecondStep, which uses "DETAIL", and it shares that step's name suffix rptDraftStep.
 * The condition map receives the inherited conditions first and the service's after.
 */
package com.dalnovex.accounting.job.service.vat;

import com.dalnovex.accounting.dbmodel.GlRptDraftHeader;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.vat.service.vatCmptShare.VatCmptProjDataService;
import com.dalnovex.comet.batch.BatchProfile;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

/**
 * @Description 批量报表计算--公共建设征收报表(项目)两行--未投资激励，及开展技术研发活动计算
 */
@Component
public class VatCmptDataThirdStep extends BaseSegmentStep<GlRptDraftHeader, GlRptDraftHeader> {

    /**
     * 此类为:公共建设征收报表-->两行(未投资激励，及开展技术研发活动)数据报表
     */
    @Resource
    private VatCmptProjDataService vatCmptProjDataService;

    @Override
    public void beforePartition(PartitionContext partitionContext) {
        vatCmptProjDataService.beforePartition(partitionContext);
    }

    @Override
    public void getSegmentCondMap(PartitionContext partitionContext,
                                  Map<String, Object> map) {
        super.getSegmentCondMap(partitionContext, map);
        // This is called after super, so the service works on a map that already holds the base
        // conditions.
        vatCmptProjDataService.getSegmentCondMap(partitionContext, map);

    }

    @Override
    public String getNamePace(String param) {
        final String params = "rptDraftStep";
        String nameSpace = null;
        if (BatchProfile.getNamespace() == null) {
            nameSpace = getTClass().getName();
        } else {
            nameSpace = BatchProfile.getNamespace();
        }
        // For example, a namespace of "vat" gives "vat.rptDraftStep", the same as the second step.
        return nameSpace + "." + params;
    }

    @Override
    public void beforeSegment(StepContext stepContext) {
        vatCmptProjDataService.beforeSegment(stepContext, "SUM");
    }


    public void writeChunk(StepContext stepContext, List<GlRptDraftHeader> item) {
        // The mode stays equal to the one given to beforeSegment.
        vatCmptProjDataService.genReport(stepContext, item, "SUM");
    }
}

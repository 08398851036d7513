/*
 * Runs the monthly VAT service once for each branch in every chunk of GlFmBranch rows, with branch
 * selection and segmenting left to BaseSegmentStep.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.vat.api.VatMonthService;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service("vatMonthStep")
public class VatMonthStep extends BaseSegmentStep<GlFmBranch, GlFmBranch> {
    @Resource
    private VatMonthService vatMonthService;

    /**
     * 说明：写入执行
     *
     * @param batchContext 参数
     * @param glFmBranches 机构列表
     */
    public void writeChunk(StepContext batchContext, List<GlFmBranch> glFmBranches) {
        for (GlFmBranch glFmBranch : glFmBranches) {
            // The branches are called in list order, and this step makes no run date check of its
            // own.
            vatMonthService.vatMonthService(glFmBranch.getBranch());
        }

    }
}

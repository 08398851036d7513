/*
 * Segments pre-post rows with a date bound one day before the next run date, and hands each chunk
 * to vatSegmentService.deal.
 */
package com.dalnovex.accounting.job.service.zzs;

import com.dalnovex.accounting.dbmodel.BsGlTaxPrePost;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.accounting.vat.api.VatSegmentService;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service("taxSegmentProcessStep")
public class TaxSegmentProcessStep extends BaseSegmentStep<BsGlTaxPrePost,BsGlTaxPrePost> {

    @Resource
    private VatSegmentService vatSegmentService;

    @Resource
    private GlSystemDao glSystemDao;
    /**
     * GlSystem is read using an empty GlSystem as the filter, and the bound is stored under
     * "lastNextRunDate" before the base class adds its own conditions. Because this runs at every
     * segmentation, the bound always follows the current next run date.
     */
    @Override
    public void getSegmentCondMap(PartitionContext partitionContext, Map<String, Object> conditionModel) {
        GlSystem glSystem= glSystemDao.selectGlSystem(new GlSystem());
        //获取下个日切，返回前一天
        Date nextRunDate = glSystem.getNextRunDate();
        Date lastNextRunDate = DateUtils.getLastDay(nextRunDate);
        conditionModel.put("lastNextRunDate",lastNextRunDate);
        super.getSegmentCondMap(partitionContext, conditionModel);
    }

    /**
     * The whole chunk is delegated in one call, and the step context is not used.
     */
    public void writeChunk(StepContext stepContext, List<BsGlTaxPrePost> item) {
        vatSegmentService.deal(item);
    }
}

/*
 * Collects VAT sales statistics on the last day of the month. getSegmentList returns an empty
 * segment list on any other day. writeChunk reads the configured exchange parameters, asks
 * VatMonthService for statistics for each rate type and each branch in the chunk, and inserts all
 * results in one batch.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dbmodel.GlTaxExchangeParam;
import com.dalnovex.accounting.dbmodel.GlTaxSalesStatistics;
import com.dalnovex.accounting.engine.dao.impl.GlTaxExchangeParamDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.accounting.vat.api.VatMonthService;
import com.dalnovex.accounting.vat.dao.IGlTaxSalesStatisticsDao;
import com.dalnovex.comet.batch.model.DataLocation;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.Segment;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service("vatSalesStatisticsStep")
public class VatSalesStatisticsStep extends BaseSegmentStep<GlFmBranch, GlFmBranch> {
    @Resource
    private GlStor glStor;
    @Resource
    private VatMonthService vatMonthService;
    @Resource
    private GlTaxExchangeParamDao glTaxExchangeParamDao;
    @Resource
    private IGlTaxSalesStatisticsDao glTaxSalesStatisticsDao;

    @Override
    public List<Segment> getSegmentList(PartitionContext partitionContext, DataLocation dataLocation) {
        GlSystem glSystem = glStor.getGlSystem();
        Date runDate = glSystem.getRunDate();
        Date monthLastDay = DateUtils.getMonthLastDay(runDate);

        // 非月末不分段，即不执行
        if (BusiUtil.isNotEquals(monthLastDay, runDate)) {
            // An empty list, not null, is returned, which gives no segments to process on
            // non-month-end days.
            return new ArrayList<>();
        }

        return super.getSegmentList(partitionContext, dataLocation);
    }

    public void writeChunk(StepContext batchContext, List<GlFmBranch> glFmBranches) {
        // The exchange parameters are read again for every chunk, not once per step.
        List<GlTaxExchangeParam> glTaxExchangeParamList = glTaxExchangeParamDao.selectInfo();

        // Without any exchange parameter, the chunk inserts nothing, even if it holds branches.
        if (BusiUtil.isNull(glTaxExchangeParamList)) {
            return;
        }

        ArrayList<GlTaxSalesStatistics> finalList = new ArrayList<>();
        // The outer loop runs over rate types and the inner loop over branches. With 2 rate types
        // and 3 branches, the service is called 6 times and the results are appended in that
        // order.
        for (GlTaxExchangeParam glTaxExchangeParam : glTaxExchangeParamList) {
            String rateType = glTaxExchangeParam.getVatReportRateType();
            for (GlFmBranch glFmBranch : glFmBranches) {
                List<GlTaxSalesStatistics> glTaxSalesStatistics = vatMonthService.vatSalesStatisticsService(glFmBranch.getBranch(),
                        rateType);
                finalList.addAll(glTaxSalesStatistics);
            }
        }

        // One insert is made per chunk, and it is made even when every service call returned an
        // empty list.
        glTaxSalesStatisticsDao.insertAddBatch(finalList);
    }
}

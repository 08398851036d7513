/*
 * Inserts summed VAT sales statistics on the last day of the month. On that day it asks
 * VatMonthService for the summary rows and stores them in one batch insert. On any other run date
 * it returns without doing anything.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dbmodel.GlTaxSalesStatistics;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.accounting.vat.api.VatMonthService;
import com.dalnovex.accounting.vat.dao.IGlTaxSalesStatisticsDao;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service("vatSalesStatisticsSumStep")
public class VatSalesStatisticsSumStep extends AbstractTStep {
    @Resource
    private GlStor glStor;
    @Resource
    private VatMonthService vatMonthService;
    @Resource
    private IGlTaxSalesStatisticsDao glTaxSalesStatisticsDao;

    @Override
    public void exe(NormalStepContext batchContext) {

        GlSystem glSystem = glStor.getGlSystem();
        Date runDate = glSystem.getRunDate();
        Date monthLastDay = DateUtils.getMonthLastDay(runDate);

        // 仅在月末执行
        if (BusiUtil.isNotEquals(monthLastDay, runDate)) {
            return;
        }

        List<GlTaxSalesStatistics> glTaxSalesStatisticsList = vatMonthService.vatSalesStatisticsSumService();
        // The summary list is inserted as returned, with no null or empty check in this step.
        glTaxSalesStatisticsDao.insertAddBatch(glTaxSalesStatisticsList);
    }
}

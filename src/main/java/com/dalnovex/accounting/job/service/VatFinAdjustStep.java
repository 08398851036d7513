/*
 * Builds the VAT financial adjustment statistics for the current quarter and inserts them in one
 * batch. It runs only when the GL system run date is the last day of its quarter.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dbmodel.GlTaxAdjustStatistics;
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

@Service("vatFinAdjustStep")
public class VatFinAdjustStep extends AbstractTStep {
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
        Date quarterLastDay = DateUtils.getQuarterLastDay(runDate);

        // 仅在季末执行
        if (BusiUtil.isNotEquals(quarterLastDay, runDate)) {
            return;
        }

        int month = DateUtils.getMonth(runDate);
        // With months numbered 1 to 12, month 8 gives 8 / 3.0 = 2.67, which rounds up to 3 and
        // yields "Q3", and month 12 gives "Q4".
        int quarter = (int) Math.ceil(month / 3.0);
        List<GlTaxAdjustStatistics> glTaxAdjustStatisticsList = vatMonthService.vatFinAdjustService("Q" + quarter);
        // The list returned by the service is inserted as it stands, with no null or empty check
        // here.
        glTaxSalesStatisticsDao.insertAddBatch(glTaxAdjustStatisticsList);
    }
}

/*
 * Runs the VAT month service's financial transfer end routine only on the last day of the year. It
 * reads the current GL system record from GlStor and compares that record's run date with the last
 * date of the same year. On any other day the step returns without doing anything.
 */
package com.dalnovex.accounting.job.service.eodfile;

import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.accounting.vat.api.VatMonthService;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import java.util.Date;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("finTradeTransferEndStep")
public class FinTradeTransferEndStep extends AbstractTStep {

    private static final Logger log = LoggerFactory.getLogger(FinTradeTransferEndStep.class);

    @Resource
    private GlStor glstor;

    @Resource
    private VatMonthService vatMonthService;

    @Override
    public void exe(NormalStepContext normalStepContext) {
        GlSystem glSystem = this.glstor.getGlSystem();
        Date yearLastDate = DateUtils.getYearLastDate(glSystem.getRunDate());
        // Any run date other than the computed year-end date ends the step here, so
        // vatFinTransferEndService is never reached.
        if(BusiUtil.isNotEquals(glSystem.getRunDate(), yearLastDate)){
            return;
        }
        vatMonthService.vatFinTransferEndService(glSystem);
    }

}

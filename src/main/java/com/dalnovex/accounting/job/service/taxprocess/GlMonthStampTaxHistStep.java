/*
 * Single-run step that reads the run date from the GL system record and asks the stamp tax service
 * for that month's stamp tax history only when the run date is the last day of its month; on every
 * other day it does nothing.
 */
package com.dalnovex.accounting.job.service.taxprocess;

import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.tax.api.StampTaxService;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import java.util.Date;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service("glMonthStampTaxHistStep")
public class GlMonthStampTaxHistStep extends AbstractTStep {
    @Resource
    private GlSystemDao glSystemDao;
    @Resource
    private StampTaxService stampTaxService;
    @Override
    public void exe(NormalStepContext normalStepContext) {
        GlSystem glSystem = glSystemDao.getDate();
        Date runDate = glSystem.getRunDate();
        // The month end is computed from the run date itself, so the check holds whatever the
        // month's length.
        if (BusiUtil.isEquals(runDate, DateUtils.getMonthLastDay(runDate))) {
            stampTaxService.getMonthStampTaxHist(runDate);
        }
    }
}

/*
 * Resets the accumulated balance figures of GL accounts on the last day of the accounting year. It
 * takes the run date from the shared system store and compares it with the year's last date from
 * DateUtils. On a match, it sends updateYrAcct a template with zero month-to-date, year-to-date
 * and ctd aggregates and day counts. On any other day it does nothing.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.dbmodel.GlAcct;
import com.dalnovex.accounting.engine.dao.impl.GlAcctDao;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import java.math.BigDecimal;
import java.util.Date;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * @description: 当系统日期等于会计年度最后1天的时候，则更新
 */
@Service("accountingDealStep")
public class AccountingDealStep extends AbstractTStep {
    private final static Logger log = LoggerFactory.getLogger(AccountingDealStep.class);
    @Resource
    private GlStor glStor;
    @Resource
    private GlAcctDao glAcctDao;

    @Override
    public void exe(NormalStepContext batchContext) {
        if (log.isDebugEnabled()) {
            log.debug("accountingDealStep Start!");
        }

        //获取当前的系统日期
        Date runDate = this.glStor.getGlSystem().getRunDate();
        //是否是会计年度最后一天
        Date yearLastDate = DateUtils.getYearLastDate(runDate);

        if (BusiUtil.isEquals(runDate, yearLastDate)) {
            // The object is a template of values to write, not one loaded account; which accounts
            // receive them is decided by the updateYrAcct call.
            GlAcct glAcct = new GlAcct();
            glAcct.setAggBalMtd(new BigDecimal("0"));
            glAcct.setMtdDays(0);
            glAcct.setMtdBal(new BigDecimal("0"));
            glAcct.setAggBalYtd(new BigDecimal("0"));
            glAcct.setYtdDays(0);
            glAcct.setYtdBal(new BigDecimal("0"));
            glAcct.setAggBalCtd(new BigDecimal("0"));
            glAcct.setCtdDays(0);
            this.glAcctDao.updateYrAcct(glAcct);
        }

        if (log.isDebugEnabled()) {
            log.debug("accountingDealStep End!");
        }
    }
}

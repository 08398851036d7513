/*
 * Accrues one day of interest on internal lendings. It loads every lending with status "A", skips
 * any whose term does not cover the run date, and adds the daily interest to the accrued interest.
 * It also stamps the run date as the last accrual date and updates the row. No check on the last
 * accrual date is made, so each call on the same run date adds one more day.
 */
package com.dalnovex.accounting.intralending.service;

import com.dalnovex.accounting.dbmodel.GlIntraLending;
import com.dalnovex.accounting.engine.dao.impl.GlIntraLendingDao;
import com.dalnovex.accounting.intralending.api.IntraLending;
import com.dalnovex.accounting.manager.GlStor;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 内部资金拆借计息：存续(状态A)且起息日不晚于会计日期的拆借，日利息 = 金额 × 年利率(%) / 36000
 */
@Service
public class IntraLendingImpl implements IntraLending {

    @Resource
    private GlIntraLendingDao glIntraLendingDao;
    @Resource
    private GlStor glStor;

    @Override
    public void execute() {
        Date runDate = glStor.getGlSystem().getRunDate();
        GlIntraLending condition = new GlIntraLending();
        condition.setStatus("A");
        for (GlIntraLending lending : glIntraLendingDao.selectList(condition)) {
            // Both ends are inclusive: a lending accrues on its start date and on its maturity
            // date.
            if (lending.getStartDate().after(runDate) || lending.getMaturityDate().before(runDate)) {
                continue;
            }
            // The rate is a yearly percentage on a 360-day basis. Example: amount 1,000,000 at
            // rate 3.6 gives 3,600,000 / 36000 = 100.00, rounded half-up to two decimals.
            BigDecimal interest = lending.getAmount().multiply(lending.getIntRate()).divide(new BigDecimal("36000"), 2, RoundingMode.HALF_UP);
            // A null accrued amount counts as zero, so the first accrual stores just that day's
            // interest.
            lending.setAccrInt((lending.getAccrInt() == null ? BigDecimal.ZERO : lending.getAccrInt()).add(interest));
            lending.setLastAccrDate(runDate);
            glIntraLendingDao.update(lending);
        }
    }
}

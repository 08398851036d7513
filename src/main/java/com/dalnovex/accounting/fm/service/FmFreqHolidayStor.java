/*
 * Computes the date one frequency period after a start date. The frequency is split into a count
 * from its digits and a unit from its letters. Day and week units add days and return at once.
 * Month-based units add months, then snap to month end or to a given day of the month.
 */
package com.dalnovex.accounting.fm.service;

import com.dalnovex.accounting.fm.api.IFmFreqHolidayStor;
import com.dalnovex.accounting.fm.model.FmFreqDayModel;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.accounting.util.Exceptions;

import java.util.Calendar;
import java.util.Date;

import org.springframework.stereotype.Service;

/**
 * 频率日期计算：起算日按频率顺延一期
 */
@Service
public class FmFreqHolidayStor implements IFmFreqHolidayStor {

    @Override
    public Date calculateFreqDate(FmFreqDayModel fmFreqDayModel) {
        Date caleDate = fmFreqDayModel.getCaleDate();
        String freq = fmFreqDayModel.getPeriodFreq();
        if (caleDate == null || BusiUtil.isNull(freq)) {
            throw Exceptions.createException("BASE0002", "caleDate/periodFreq");
        }
        // All digits anywhere are joined, so "3M" and "M3" both give 3 and "12M" gives 12. No
        // digits gives 1.
        String digits = freq.replaceAll("[^0-9]", "");
        int count = digits.isEmpty() ? 1 : Integer.parseInt(digits);
        String unit = freq.replaceAll("[0-9]", "");
        // Month end applies when the unit ends in L, is YH, or when the start date is itself a
        // month end and endDateCheck is not "N". A null endDateCheck counts as not N. D and W
        // return before this flag is read.
        boolean monthEnd = unit.endsWith("L") || "YH".equals(unit)
                || (!"N".equals(fmFreqDayModel.getEndDateCheck()) && BusiUtil.isEquals(caleDate, DateUtils.getMonthLastDay(caleDate)));
        Date next;
        // Only the first letter selects the case, so "ML" and "QL" follow M and Q.
        switch (unit.charAt(0)) {
            case 'D':
                return DateUtils.addDays(caleDate, count);
            case 'W':
                return DateUtils.addDays(caleDate, 7 * count);
            case 'Q':
                next = DateUtils.addMonths(caleDate, 3 * count);
                break;
            case 'H':
                next = DateUtils.addMonths(caleDate, 6 * count);
                break;
            case 'Y':
                // YH adds 6 months per count; any other Y unit adds 12.
                next = DateUtils.addMonths(caleDate, ("YH".equals(unit) ? 6 : 12) * count);
                break;
            case 'M':
                next = DateUtils.addMonths(caleDate, count);
                break;
            default:
                throw Exceptions.createException("BASE0002", "periodFreq " + freq);
        }
        // Month end takes precedence, so ddDay is ignored in that case.
        if (monthEnd) {
            return DateUtils.getMonthLastDay(next);
        }
        Integer ddDay = fmFreqDayModel.getDdDay();
        if (ddDay != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(next);
            // ddDay % 100 keeps the last two digits, so 115 or a yyyyMMdd number yields its day.
            // The day is then capped at the month length: ddDay 31 in a 30-day month gives the
            // 30th.
            calendar.set(Calendar.DAY_OF_MONTH, Math.min(ddDay % 100, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
            next = calendar.getTime();
        }
        return next;
    }
}

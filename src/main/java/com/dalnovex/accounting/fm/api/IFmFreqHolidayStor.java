package com.dalnovex.accounting.fm.api;

import com.dalnovex.accounting.fm.model.FmFreqDayModel;

import java.util.Date;

/**
 * 频率日期计算
 */
public interface IFmFreqHolidayStor {

    /**
     * 起算日按频率顺延一期的日期
     */
    Date calculateFreqDate(FmFreqDayModel fmFreqDayModel);
}

/*
 * Stores one date-switch record: runDate with lastRunDate and nextRunDate, a Long glIndexId, and a
 * tranTimestamp kept as a String apart from the Date fields.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 会计日期切换历史：每次日切后的上一、当前与下一会计日期
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlRunDateHist extends BasePo {

    private static final long serialVersionUID = 1L;

    private Long glIndexId;
    private Date runDate;
    private Date lastRunDate;
    private Date nextRunDate;
    private String tranTimestamp;
}

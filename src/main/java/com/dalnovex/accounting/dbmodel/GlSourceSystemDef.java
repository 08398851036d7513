/*
 * Per-system settings: systemId, flags for history journals, total checks and timing, timerStatus,
 * the dateForm String and a dealDate.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 来源系统定义：dateForm为系统交易日期相对会计日期的公式，如T、T-1
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlSourceSystemDef extends BasePo {

    private static final long serialVersionUID = 1L;

    private String systemId;
    private String histJournalFlag;
    /**
     * Kept as text, and nothing in this class evaluates the formula.
     */
    private String dateForm;
    private String totalScoreCheckFlag;
    private String timeFlag;
    private String timerStatus;
    private Date dealDate;
}

/*
 * Per-account calculation line for summarized revaluation: the balance with its direction, the
 * rate and the revalued balance for one branch, currency, GL code, date, company and system.
 * Unlike the per-item register it has no local balance or difference field.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 汇总重估的账户计算明细
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlForeignCalculateDetail extends BasePo {

    private static final long serialVersionUID = 1L;

    private Long glIndexId;
    private String branch;
    private String ccy;
    private String subjectCode;
    private Date tranDate;
    private String balanceWay;
    private BigDecimal revalueRate;
    private BigDecimal balance;
    private BigDecimal revalueBalance;
    /**
     * tranTimestamp is text, kept apart from tranDate.
     */
    private String tranTimestamp;
    private String company;
    private String systemId;
    private String channelSeqNo;
}

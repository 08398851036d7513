/*
 * Records one comparison per check date, report and project, placing targetValueCtd and
 * targetValue beside amount and balance, and it also holds diffAmount and diffBalance.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 损益表核对结果：原总账报表的发生额、余额(targetValueCtd、targetValue)与历史报表的差额
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlProfitsStatementCheckResult extends BasePo {

    private static final long serialVersionUID = 1L;

    private Long glIndexId;
    private Date checkDate;
    private String reportType;
    private Date reportDate;
    private String reportFreq;
    private String ccy;
    private String branch;
    private String projectNo;
    private String projectName;
    private BigDecimal targetValueCtd;
    private BigDecimal targetValue;
    private BigDecimal amount;
    private BigDecimal balance;
    /**
     * The differences are stored, not derived: setting amount, balance or a target value leaves
     * them unchanged, so callers must set them explicitly.
     */
    private BigDecimal diffAmount;
    private BigDecimal diffBalance;
}

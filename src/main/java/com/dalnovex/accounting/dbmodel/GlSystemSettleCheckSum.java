/*
 * Aggregates per checkDate, system, blameSystemId, branch, currency, glCode and checkResult:
 * amount and othAmount, three difference balances, and diffNum with diffAmt.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 系统间清算核对汇总
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlSystemSettleCheckSum extends BasePo {

    private static final long serialVersionUID = 1L;

    private Long glIndexId;
    private String systemId;
    private String blameSystemId;
    private String branch;
    private String ccy;
    private String glCode;
    private Date checkDate;
    private String checkResult;
    private BigDecimal amount;
    private BigDecimal othAmount;
    private BigDecimal systemSettleDiffBalance;
    private BigDecimal dateDiffBalance;
    private BigDecimal realDiffBalance;
    /**
     * An Integer, so an unset count is null, and unboxing it throws NullPointerException.
     */
    private Integer diffNum;
    private BigDecimal diffAmt;
    private String tranTimestamp;
}

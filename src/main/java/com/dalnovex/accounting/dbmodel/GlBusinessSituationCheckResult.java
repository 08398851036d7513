/*
 * Holds one compared row of the business situation report as a Lombok data object, with the
 * report's date, frequency, currency, branch and GL code. It carries four original-ledger figures,
 * four history figures and their four differences. Equality and hash code use only the fields
 * declared here, never whatever BasePo holds.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 业务状况表核对结果：原总账报表的借贷发生额、余额(debit*、credit*)与历史报表(dr*、cr*)的差额
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlBusinessSituationCheckResult extends BasePo {

    private static final long serialVersionUID = 1L;

    private Long glIndexId;
    private Date checkDate;
    private String reportType;
    private Date reportDate;
    private String reportFreq;
    private String ccy;
    private String branch;
    private String glCode;
    private String glCodeDesc;
    private String yearEndFlag;
    /**
     * Original-ledger side: debit and credit amounts, then debit and credit balances.
     */
    private BigDecimal debitAmt;
    private BigDecimal creditAmt;
    private BigDecimal debitBal;
    private BigDecimal creditBal;
    /**
     * History side: the same four figures, named with the dr and cr prefixes.
     */
    private BigDecimal drAmount;
    private BigDecimal crAmount;
    private BigDecimal drBalance;
    private BigDecimal crBalance;
    /**
     * The four diff fields pair by position with the two sides above. Because they are BigDecimal,
     * Lombok's equals is scale-sensitive, so a difference of 0 and one of 0.00 make two rows
     * unequal.
     */
    private BigDecimal diffDebitAmt;
    private BigDecimal diffCreditAmt;
    private BigDecimal diffDebitBal;
    private BigDecimal diffCreditBal;
}

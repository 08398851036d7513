/*
 * Adds a backup date, the previous day's balances and the day's debit and credit amounts to the
 * product balance. callSuper = true makes equality include the inherited fields.
 */
package com.dalnovex.accounting.dbmodel;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 产品余额的历史：last为前一日余额，tranAmt为当日发生额
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class GlProdBalHist extends GlProdBal {

    private static final long serialVersionUID = 1L;

    private Date backupDate;
    /**
     * Stored values only: no method here derives the current balance from these and the day's
     * amounts.
     */
    private BigDecimal lastActualBal;
    private BigDecimal lastDrActualBal;
    private BigDecimal lastCrActualBal;
    private BigDecimal drTranAmt;
    private BigDecimal crTranAmt;
}

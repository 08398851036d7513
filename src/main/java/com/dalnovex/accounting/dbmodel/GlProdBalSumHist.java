/*
 * Adds a backup date, the prior balances and the day's debit and credit amounts to the summary
 * product balance. Equality includes the inherited fields through callSuper = true.
 */
package com.dalnovex.accounting.dbmodel;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 汇总机构产品余额的日终备份
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class GlProdBalSumHist extends GlProdBalSum {

    private static final long serialVersionUID = 1L;

    private Date backupDate;
    private BigDecimal lastActualBal;
    private BigDecimal lastDrActualBal;
    private BigDecimal lastCrActualBal;
    private BigDecimal drTranAmt;
    private BigDecimal crTranAmt;
}

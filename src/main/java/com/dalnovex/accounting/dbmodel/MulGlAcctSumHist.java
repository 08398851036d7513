/*
 * History copy of a summed account, adding a period number, prior balances and debit and credit
 * movements; callSuper = true compares the inherited fields too.
 */
package com.dalnovex.accounting.dbmodel;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 多层账汇总账户的历史
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class MulGlAcctSumHist extends MulGlAcctSum {

    private static final long serialVersionUID = 1L;

    private Date backupDate;
    private String periodNo;
    private BigDecimal lastDrActualBal;
    private BigDecimal lastCrActualBal;
    /**
     * The parent has no tranTimestamp field, so this field shadows nothing.
     */
    private String tranTimestamp;
    private BigDecimal lastActualBal;
    private BigDecimal drTranAmt;
    private BigDecimal crTranAmt;
}

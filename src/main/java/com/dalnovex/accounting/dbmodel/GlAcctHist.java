/*
 * Snapshot of a GlAcct with a backup date, previous balances and debit and credit movement
 * amounts. Its equals includes GlAcct's fields, and it never matches a plain GlAcct.
 */
package com.dalnovex.accounting.dbmodel;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 总账账户的历史
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class GlAcctHist extends GlAcct {

    private static final long serialVersionUID = 1L;

    private Date backupDate;
    /**
     * This redeclares periodNo, so the generated getPeriodNo and setPeriodNo override GlAcct's and
     * use this field. GlAcct's own periodNo is not reached through them.
     */
    private String periodNo;
    private BigDecimal lastActualBal;
    private BigDecimal lastDrActualBal;
    private BigDecimal lastCrActualBal;
    private BigDecimal drTranAmt;
    private BigDecimal crTranAmt;
}

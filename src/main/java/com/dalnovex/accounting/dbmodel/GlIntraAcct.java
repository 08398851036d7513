/*
 * Internal own-account row: number and internal key, product, branch, currency and three GL codes
 * for principal, interest and accrual. It also holds the balance, rate and accrued interest, and
 * the dates of last accrual, last and next cycle and last transaction.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 自营(内部)账户
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlIntraAcct extends BasePo {

    private static final long serialVersionUID = 1L;

    private Long internalKey;
    private String baseAcctNo;
    private String prodType;
    private String branch;
    private String ccy;
    private String glCode;
    private String intGlCode;
    private String accrGlCode;
    private BigDecimal actualBal;
    private BigDecimal intRate;
    private BigDecimal intAccrued;
    private Date lastAccrDate;
    private Date lastCycleDate;
    private Date nextCycleDate;
    private Date lastTranDate;
    /**
     * Credit and debit accrued interest are kept in their own fields next to intAccrued.
     */
    private BigDecimal crIntAccrued;
    private BigDecimal drIntAccrued;
}

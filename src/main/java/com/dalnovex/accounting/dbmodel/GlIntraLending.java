/*
 * Internal loan between a lending and a borrowing branch. It holds the amount and rate in one
 * currency, the start and maturity dates, interest accrued with its last accrual date, a status
 * and recDate.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 内部资金拆借
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlIntraLending extends BasePo {

    private static final long serialVersionUID = 1L;

    private String lendingNo;
    private String lendBranch;
    private String borrowBranch;
    private String ccy;
    private BigDecimal amount;
    private BigDecimal intRate;
    private Date startDate;
    private Date maturityDate;
    private BigDecimal accrInt;
    private Date lastAccrDate;
    private String status;
    private Date recDate;
}

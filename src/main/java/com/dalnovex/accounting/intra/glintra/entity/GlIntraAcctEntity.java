/*
 * Service-side view of an intra account, converted to and from the stored account. The batch
 * service reads balance, annual percent rate and accrued interest from it, and writes back
 * accruals and cycle dates.
 */
package com.dalnovex.accounting.intra.glintra.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/**
 * 自营账户：余额、利率、应计利息及结息周期
 */
@Data
public class GlIntraAcctEntity implements Serializable {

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
}

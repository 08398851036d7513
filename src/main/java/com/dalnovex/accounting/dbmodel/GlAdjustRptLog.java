/*
 * Records, for one account and date, the actualBal that was read and its baseBal. Both are
 * BigDecimal, so equality between rows is scale-sensitive: 2.5 and 2.50 differ.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 自动调账取数记录：调账基准余额所取的各账户余额(折本位币)
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlAdjustRptLog extends BasePo {

    private static final long serialVersionUID = 1L;

    private Long indexId;
    private Date tranDate;
    private String branch;
    private String glCode;
    private String ccy;
    private BigDecimal actualBal;
    private BigDecimal baseBal;
}

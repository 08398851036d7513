/*
 * Holds one end-of-day summary check row. It pairs two sets of debit and credit amounts and counts
 * for a system, date, branch, currency and GL code, with equalFlag recording the result.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 日终会计分录汇总核对
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class BsEodPostSumCheck extends BasePo {

    private static final long serialVersionUID = 1L;

    private String systemId;
    private Date tranDate;
    private String branch;
    private String ccy;
    private String glCode;
    private String company;
    private BigDecimal crAmount;
    private BigDecimal drAmount;
    /**
     * Counts are boxed Integers and may be null.
     */
    private Integer crNoItems;
    private Integer drNoItems;
    private BigDecimal crTranAmt;
    private Integer crTranCount;
    private BigDecimal drTranAmt;
    private Integer drTranCount;
    /**
     * Kept as a String, so compare it with equals, not ==.
     */
    private String equalFlag;
}

/*
 * Holds one period row keyed by system, branch, currency, GL code, product fields, periodNo and
 * year. It carries opening debit and credit balances and net debit and credit amounts as
 * BigDecimal, and equality excludes BasePo.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 产品月基数：会计期间的期初余额与本期借贷发生额
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlProdMonth extends BasePo {

    private static final long serialVersionUID = 1L;

    private Long indexId;
    private String systemId;
    private String branch;
    private String ccy;
    private String glCode;
    private String prodType;
    private String busiProd;
    private String marketingProd;
    private String profitCenter;
    private String company;
    private String seqNo;
    private String periodNo;
    /**
     * periodNo and year are Strings, so comparing or sorting them is lexical, not numeric.
     */
    private String year;
    private Date tranDate;
    private BigDecimal beginBalDr;
    private BigDecimal beginBalCr;
    private BigDecimal netAmtDr;
    private BigDecimal netAmtCr;
    private String tranTimestamp;
}

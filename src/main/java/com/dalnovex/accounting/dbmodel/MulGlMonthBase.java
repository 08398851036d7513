/*
 * Lombok bean for one multi-layer account's opening debit and credit balances and its debit and
 * credit movements in the period; equality ignores BasePo fields.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 多层账账户月基数：会计期间的期初余额与本期借贷发生额
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class MulGlMonthBase extends BasePo {

    private static final long serialVersionUID = 1L;

    private String businessUnit;
    private String branch;
    private String glCode;
    private String profitCenter;
    private String company;
    private String periodNo;
    private String year;
    /**
     * The debit and credit sides are stored apart, and this class has no field for a net balance.
     */
    private BigDecimal beginBalDr;
    private BigDecimal beginBalCr;
    private BigDecimal netAmtDr;
    private BigDecimal netAmtCr;
    private String tranTimestamp;
}

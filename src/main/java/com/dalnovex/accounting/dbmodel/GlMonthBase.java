/*
 * Holds one branch, currency and general ledger code's opening balances and net movements for an
 * accounting period of a year. Debit and credit are kept as separate fields rather than one signed
 * value. It is a Lombok data object whose equality ignores BasePo.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 总账账户月基数：会计期间(M1..M12、YM年结)的期初余额与本期借贷发生额
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlMonthBase extends BasePo {

    private static final long serialVersionUID = 1L;

    private String branch;
    private String ccy;
    private String glCode;
    private String profitCenter;
    private String company;
    private String systemId;
    /**
     * Both periodNo and year are strings, so a comparison such as "M10" against "M2" orders as
     * text.
     */
    private String periodNo;
    private String year;
    private Date tranDate;
    private BigDecimal beginBalDr;
    private BigDecimal beginBalCr;
    private BigDecimal netAmtDr;
    private BigDecimal netAmtCr;
    private String tranTimestamp;
}

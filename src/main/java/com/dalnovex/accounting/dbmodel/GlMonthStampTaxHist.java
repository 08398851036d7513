/*
 * Holds one month's stamp tax total per branch and currency, with the contract amount it was
 * charged on. It is a Lombok data object whose equality ignores BasePo.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 印花税月度历史：按月、机构、币种汇总已记账的印花税
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlMonthStampTaxHist extends BasePo {

    private static final long serialVersionUID = 1L;

    /**
     * A string, so month ordering follows its text format.
     */
    private String taxMonth;
    private String branch;
    private String ccy;
    private BigDecimal contractAmt;
    private BigDecimal taxAmt;
}

/*
 * Lombok data row for one historical business situation line of a branch, currency and GL code on
 * a report date. Equality covers only these ten fields, not BasePo's.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 业务状况日报的历史：报表日期、机构、币种的一个科目
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlBusinessSituationHist extends BasePo {

    private static final long serialVersionUID = 1L;

    private Date reportDate;
    private String branch;
    private String ccy;
    private String glCode;
    private String subjectDesc;
    private String yearEndFlag;
    /**
     * Amounts and balances are nullable BigDecimal. Compare them with compareTo, since equals
     * treats 5.0 and 5.00 as different.
     */
    private BigDecimal drAmount;
    private BigDecimal crAmount;
    private BigDecimal drBalance;
    private BigDecimal crBalance;
}

/*
 * Parsed row of the original ledger's business situation report. Unlike the raw source row it
 * holds a real Date, uses ccy in place of currCode and adds reportFreq. Its glIndexId field also
 * appears on the check result and error rows.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 原总账业务状况表行：报表日期、机构、币种、频率的一个科目
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlBusinessSituationOld extends BasePo {

    private static final long serialVersionUID = 1L;

    private Date reportDate;
    private String branch;
    private String ccy;
    private String glCode;
    private String reportFreq;
    private String glCodeDesc;
    private String yearEndFlag;
    private BigDecimal drAmount;
    private BigDecimal crAmount;
    private BigDecimal drBalance;
    private BigDecimal crBalance;
    private Long glIndexId;
}

/*
 * Lombok bean for one total-versus-detail check result per index, system, branch, currency,
 * product and GL code; equality ignores BasePo fields.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 总分核对结果
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlTotalCheck extends BasePo {

    private static final long serialVersionUID = 1L;

    private Long glIndexId;
    private String systemId;
    private String branch;
    private String ccy;
    private String busiProd;
    private String prodType;
    private String glCode;
    private String company;
    /**
     * The Lombok getter returns this Date instance itself, so a caller that mutates it changes the
     * stored run date.
     */
    private Date runDate;
    private String sendSystem;
    private BigDecimal glBalance;
    private BigDecimal acctBalance;
    private String equalFlag;
    private BigDecimal diffAmount;
    private String checkFlag;
    private String sendFlag;
    private String tranTimestamp;
}

/*
 * Holds one balance per system, branch, currency, busiProd, prodType, amtType and GL code, with
 * sendSystem, stepId and lastChangeDate recorded alongside. Equality ignores BasePo fields.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 按分户账汇总的产品余额(临时表)：来源系统分户余额按机构、币种、产品、金额类型、科目汇总，再转为产品分户余额
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlProdMultGroupBal extends BasePo {

    private static final long serialVersionUID = 1L;

    private Long glIndexId;
    private String systemId;
    private String branch;
    private String ccy;
    private String busiProd;
    private String prodType;
    private String amtType;
    private String glCode;
    /**
     * There is a single BigDecimal balance here, with no separate debit and credit amounts as in
     * GlProdGroup.
     */
    private BigDecimal balance;
    private String profitCenter;
    private String company;
    private String sendSystem;
    private String stepId;
    private Date lastChangeDate;
    private String tranTimestamp;
}

/*
 * Holds one result per tranDate, reserveType, branch and currency: a baseAmt and a reserveAmt as
 * BigDecimal, and a String status.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 准备金计算结果：会计日期、机构的缴存基数与应缴准备金(N待入账，P已入账)
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlReserveCalc extends BasePo {

    private static final long serialVersionUID = 1L;

    private Date tranDate;
    private String reserveType;
    private String branch;
    private String ccy;
    private BigDecimal baseAmt;
    /**
     * Nothing in this class ties status to the amounts, and every value is held exactly as set.
     */
    private BigDecimal reserveAmt;
    private String status;
}

/*
 * Lombok bean for one summed multi-layer account's period base: the MulGlMonthBase fields plus
 * tranDate. Equality ignores BasePo fields.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 多层账汇总账户月基数
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class MulGlMonthBaseSum extends BasePo {

    private static final long serialVersionUID = 1L;

    private String businessUnit;
    private String branch;
    private String glCode;
    private String profitCenter;
    private String company;
    private String periodNo;
    private String year;
    /**
     * tranDate is the only field that MulGlMonthBase lacks; periodNo and year stay Strings here as
     * well.
     */
    private Date tranDate;
    private BigDecimal beginBalDr;
    private BigDecimal beginBalCr;
    private BigDecimal netAmtDr;
    private BigDecimal netAmtCr;
    private String tranTimestamp;
}

/*
 * Records one summary mismatch, holding the sum-side and detail-side debit and credit amounts side
 * by side with errorDesc, for a system, date, branch, currency and GL code.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 日终会计分录发生额汇总核对不符：汇总文件所记与明细汇总的借贷发生额
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class BsEodPostSumError extends BasePo {

    private static final long serialVersionUID = 1L;

    private String systemId;
    private Date tranDate;
    private String branch;
    private String ccy;
    private String glCode;
    /**
     * Amounts compare correctly only with compareTo, because scale differences make equals false.
     */
    private BigDecimal sumDrAmount;
    private BigDecimal sumCrAmount;
    private BigDecimal drAmount;
    private BigDecimal crAmount;
    private String errorDesc;
}

/*
 * Holds debit and credit totals and item counts for one system, date, branch, currency and GL
 * code, as a Lombok data object compared on these fields.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 日终会计分录明细按机构、币种、科目汇总的借贷发生额(账账核对的明细方)
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class BsEodPostMultSum extends BasePo {

    private static final long serialVersionUID = 1L;

    private String systemId;
    private Date tranDate;
    private String branch;
    private String ccy;
    private String glCode;
    private BigDecimal drAmount;
    private BigDecimal crAmount;
    /**
     * Boxed counts may be null, and adding them without a null check throws on unboxing.
     */
    private Integer drCount;
    private Integer crCount;
}

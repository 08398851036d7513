/*
 * Holds one end-of-day summary line: debit and credit amounts per branch, currency and GL code,
 * plus the system and date. Lombok generates the accessors and equality.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 日终会计分录发生额汇总：来源系统发生额汇总文件一行一条(机构|币种|科目|借方发生额|贷方发生额)，来源系统与会计日期在接入时填写
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class BsEodPostSumSource extends BasePo {

    private static final long serialVersionUID = 1L;

    private String branch;
    private String ccy;
    private String glCode;
    /**
     * Exact decimal amounts; compare them with compareTo.
     */
    private BigDecimal drAmount;
    private BigDecimal crAmount;
    private String systemId;
    private Date tranDate;
}

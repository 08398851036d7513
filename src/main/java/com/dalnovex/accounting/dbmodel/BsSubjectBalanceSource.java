/*
 * One source balance, keyed by the same fields as BsSubjectBalanceCheck from systemId to seqNo,
 * plus ledgerBal and tranDate. Lombok equality covers all ten fields.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 来源系统科目余额
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class BsSubjectBalanceSource extends BasePo {

    private static final long serialVersionUID = 1L;

    private String systemId;
    private String branch;
    private String ccy;
    private String glCode;
    private String clientNo;
    private String company;
    private String profitCenter;
    private String seqNo;
    /**
     * ledgerBal is a nullable BigDecimal. A missing balance stays null and is not read as zero.
     */
    private BigDecimal ledgerBal;
    private Date tranDate;
}

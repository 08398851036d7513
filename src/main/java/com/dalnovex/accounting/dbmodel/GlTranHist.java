/*
 * Lombok bean for one own-account transaction row, and the parent of the backup row type; equality
 * ignores BasePo fields.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 自营账户交易流水
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlTranHist extends BasePo {

    private static final long serialVersionUID = 1L;

    private Long seqNo;
    private Long internalKey;
    private String baseAcctNo;
    private String ccy;
    private String branch;
    /**
     * The debit/credit indicator and the balance-update flag are plain Strings, and this class
     * does not check their values.
     */
    private String crDrInd;
    private BigDecimal tranAmt;
    private Date tranDate;
    private String narrative;
    private String reference;
    private String balUpdFlag;
}

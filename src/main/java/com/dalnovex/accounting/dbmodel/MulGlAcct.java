/*
 * Lombok bean for one multi-layer GL account balance row, and the parent of its history type;
 * equality ignores BasePo fields.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 多层账账户
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class MulGlAcct extends BasePo {

    private static final long serialVersionUID = 1L;

    private Long internalKey;
    private String businessUnit;
    private String branch;
    private String ccy;
    private String glCode;
    private String seqNo;
    private String company;
    private String groupClient;
    private String profitCenter;
    /**
     * The actual, debit and credit balances are stored separately, and nothing in this class keeps
     * them consistent.
     */
    private BigDecimal actualBal;
    private BigDecimal drActualBal;
    private BigDecimal crActualBal;
    private BigDecimal aggBalYtd;
    /**
     * ytdDays is a boxed Integer, so unboxing an unset value throws NullPointerException.
     */
    private Integer ytdDays;
    private Date lastChangeDate;
    private String tranTimestamp;
}

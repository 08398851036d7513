/*
 * Row for a summary account holding actualBal with its debit and credit parts. Unlike GlAcct, it
 * carries no dates or status. Equality spans all fourteen fields and ignores BasePo.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 汇总账户：机构、科目的上级机构与上级科目汇总余额
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlAcctSum extends BasePo {

    private static final long serialVersionUID = 1L;

    private Long internalKey;
    private String branch;
    private String ccy;
    private String glCode;
    private String clientNo;
    private String profitCenter;
    private String seqNo;
    private String company;
    private String groupClient;
    private String systemId;
    private BigDecimal actualBal;
    private BigDecimal drActualBal;
    private BigDecimal crActualBal;
    /**
     * tranTimestamp is a String, so any ordering on it is a text comparison.
     */
    private String tranTimestamp;
}

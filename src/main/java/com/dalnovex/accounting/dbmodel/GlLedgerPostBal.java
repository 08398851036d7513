/*
 * Holds one ledger account's balance on one general ledger code as a Lombok data object. Equality
 * ignores the BasePo fields.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 分户账科目余额：分户账在各科目上的余额
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlLedgerPostBal extends BasePo {

    private static final long serialVersionUID = 1L;

    private String systemId;
    private Long acctInternalKey;
    private String branch;
    private String ccy;
    private String busiProd;
    private String amtType;
    private String glCode;
    private String prodType;
    private String accountingStatus;
    private String marketingProd;
    private String company;
    private String baseAcctNo;
    /**
     * Starts as null because no default is set. Callers adding to it must set it first or check
     * for null.
     */
    private BigDecimal balance;
    /**
     * The generated getter and setter pass the Date reference through, so mutating a returned Date
     * also changes this row.
     */
    private Date lastChangeDate;
    private String accountingBranch;
    private String acctClientNo;
}

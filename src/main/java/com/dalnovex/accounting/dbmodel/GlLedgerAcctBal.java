/*
 * Carries one ledger account balance row, per amount type and general ledger code, as a Lombok
 * data object. Equality and hashCode cover only the fields declared here and ignore BasePo.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 分户账余额
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlLedgerAcctBal extends BasePo {

    private static final long serialVersionUID = 1L;

    private String systemId;
    private String branch;
    private String ccy;
    private String busiProd;
    private String prodType;
    private String amtType;
    private String accountingStatus;
    private Long acctInternalKey;
    private String glCode;
    /**
     * BigDecimal keeps decimal amounts exact. The generated equals uses BigDecimal.equals, which
     * counts scale, so balances of 1.0 and 1.00 make two rows unequal.
     */
    private BigDecimal balance;
    private Date tranDate;
    private String amtTypeExp;
    private String baseAcctNo;
    private Long glIndexId;
    private String company;
    private String unionInternalKey;
    private String sourceSystemId;
    private String fileName;
}

/*
 * Row that lines up a source-system balance with ledger balances. The row is keyed by systemId,
 * branch, ccy, glCode, clientNo, company, profitCenter and seqNo. equalFlag is stored, not derived
 * here.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 来源系统科目余额与总账余额核对
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class BsSubjectBalanceCheck extends BasePo {

    private static final long serialVersionUID = 1L;

    private Long indexId;
    private String systemId;
    private String branch;
    private String ccy;
    private String glCode;
    private String clientNo;
    private String company;
    private String profitCenter;
    private String seqNo;
    private Date recordDate;
    /**
     * tranAmt and the three balances are nullable BigDecimals. Comparing them with equals treats
     * 5.0 and 5.00 as different, while compareTo treats them as the same.
     */
    private BigDecimal tranAmt;
    private BigDecimal acLedgerBal;
    private BigDecimal acLastLedgerBal;
    private BigDecimal ledgerBal;
    private String equalFlag;
}

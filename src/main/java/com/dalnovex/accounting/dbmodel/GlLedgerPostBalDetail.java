/*
 * Records one detail line of a ledger balance movement, keyed by indexId and taskRunId, as a
 * Lombok data object. It carries an amount rather than a balance, and equality ignores BasePo.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 总账余额明细流水
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlLedgerPostBalDetail extends BasePo {

    private static final long serialVersionUID = 1L;

    private Long indexId;
    private Long acctInternalKey;
    private String taskRunId;
    private String branch;
    private String accountingBranch;
    private String busiProd;
    private String ccy;
    private String glCode;
    private String amtType;
    private String systemId;
    private Date tranDate;
    private String baseAcctNo;
    /**
     * This is a movement amount, not a running balance. BigDecimal.equals in the generated equals
     * treats 5.0 and 5.00 as different.
     */
    private BigDecimal amount;
    private String status;
    private String accountingStatus;
    private String prodType;
    private String marketingProd;
    private String acctClientNo;
    /**
     * Kept as text rather than a Date, so any ordering by it depends on its string format.
     */
    private String tranTimestamp;
}

/*
 * Holds one reconciliation result comparing an account balance with a general ledger balance for a
 * check date and task run. It is a Lombok data object whose equality ignores BasePo.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 总账余额核对结果：来源系统分户账余额与分户账科目余额不符的记录
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlLedgerTotalCheck extends BasePo {

    private static final long serialVersionUID = 1L;

    private String systemId;
    private Long acctInternalKey;
    private String branch;
    private String ccy;
    private String busiProd;
    private String amtType;
    private String glCode;
    private String accountingStatus;
    private String baseAcctNo;
    private Date checkDate;
    private String equalFlag;
    private BigDecimal acctBalance;
    private BigDecimal glBalance;
    /**
     * Nothing here computes diffAmount or equalFlag from acctBalance and glBalance. Whoever fills
     * the row must set all of them consistently.
     */
    private BigDecimal diffAmount;
    private String taskRunId;
}

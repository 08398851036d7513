/*
 * A pair of accounts checked against each other: glAcctNo with actualBal under branch, and
 * attachedAcctNo with attachedActualBal, with parentBranch alongside.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 账务核对的账户明细(关联核对时为余额不符的上下级机构往来账户对)
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlCheckRelatedDetail extends BasePo {

    private static final long serialVersionUID = 1L;

    private String seqNo;
    private String checkNo;
    private String branch;
    private String parentBranch;
    private String ccy;
    private String glCode;
    private String glAcctNo;
    private String attachedAcctNo;
    /**
     * Both balances are kept side by side so the mismatch can be read from one row. For example,
     * 1000.00 against 980.00 leaves 20.00 apart. balanceWay holds the balance direction as a code.
     */
    private BigDecimal actualBal;
    private BigDecimal attachedActualBal;
    private String balanceWay;
    private Date tranDate;
}

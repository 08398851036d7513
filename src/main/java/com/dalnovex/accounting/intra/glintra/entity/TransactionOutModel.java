/*
 * Result of one credit or debit: the new history sequence number, the account, the request's
 * amount and side, the run date and the balance read after posting.
 */
package com.dalnovex.accounting.intra.glintra.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/**
 * 自营账户入账、出账结果：交易流水号及交易后余额
 */
@Data
public class TransactionOutModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long seqNo;
    private Long internalKey;
    private String baseAcctNo;
    private String ccy;
    private String crDrInd;
    private BigDecimal tranAmt;
    private BigDecimal actualBal;
    private Date tranDate;
}

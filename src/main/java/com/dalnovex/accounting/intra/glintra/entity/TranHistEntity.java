/*
 * Carries a posting request, identified by internal key or else account number, with amount,
 * narrative and reference. It also carries each row returned by the history query.
 */
package com.dalnovex.accounting.intra.glintra.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/**
 * 自营账户交易：入账、出账请求及交易记录
 */
@Data
public class TranHistEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long seqNo;
    private Long internalKey;
    private String baseAcctNo;
    private String ccy;
    private String branch;
    private String crDrInd;
    private BigDecimal tranAmt;
    private Date tranDate;
    private String narrative;
    private String reference;
}

/*
 * Holds one split entry for core posting, with account, GL code, amount, status and reversal data,
 * as a Lombok data object.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 拆分后送核心记账的当日分录
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class BsGlPostVat extends BasePo {

    private static final long serialVersionUID = 1L;

    private String tradeNo;
    private String branch;
    private String baseAcctNo;
    private String exchangeCode;
    private Date postDate;
    private String crDrInd;
    private String glCode;
    /**
     * BigDecimal amount; 1.0 and 1.00 are not equal under equals.
     */
    private BigDecimal amount;
    private String status;
    private String channelSeqNo;
    private String narrative;
    private String reversalSeqNo;
    private String reversalFlag;
    private String tranType;
    /**
     * Boxed Long that may be null.
     */
    private Long acctInternalKey;
    private Date lastChangeDate;
    private String batchDesc;
    /**
     * Held as text, so sorting on it is by string order.
     */
    private String tranTimestamp;
    private String company;
    private String tendId;
}

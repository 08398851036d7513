/*
 * Register row for per-item revaluation. It holds a foreign-currency balance on a branch, GL code,
 * system and client group with its direction, the rate applied and the revalued amount. The
 * local-currency balance and the difference sit beside it.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 逐笔重估登记簿
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlExchangeSettlementDetail extends BasePo {

    private static final long serialVersionUID = 1L;

    private Long glIndexId;
    private String branch;
    private String ccy;
    private String subjectCode;
    private String systemId;
    private String groupClient;
    private Date tranDate;
    private String balanceWay;
    private BigDecimal balance;
    private BigDecimal revalueRate;
    private BigDecimal revalueBalance;
    private String seqNo;
    /**
     * The local balance carries its own direction, apart from balanceWay, so the two directions
     * must be checked before comparing the amounts.
     */
    private String cnyBalanceWay;
    private BigDecimal cnyBalance;
    private BigDecimal diffBalance;
    private String company;
    /**
     * reversalFlag and tranTimestamp are plain strings.
     */
    private String reversalFlag;
    private String tranTimestamp;
}

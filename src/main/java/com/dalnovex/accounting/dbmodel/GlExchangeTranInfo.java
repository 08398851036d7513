/*
 * Detail of one exchange transaction under reference. It gives the booking coordinates (branch,
 * system, company, profit centre, GL code, client and group) and the amount traded in ccy against
 * exchangeCcy at fxRate fixed on rateDate. The local equivalent is held in baseEquiv.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 结售汇交易信息
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlExchangeTranInfo extends BasePo {

    private static final long serialVersionUID = 1L;

    private String reference;
    private String exchangeTranType;
    private Date tranDate;
    private String rateType;
    private String tranStatus;
    private String branch;
    private String systemId;
    private String acctSeqNo;
    private String company;
    private String profitCenter;
    private String groupClient;
    private String exchangeDealType;
    private String channelSeqNo;
    private String narrative;
    private String ccy;
    private String clientNo;
    private String glCode;
    /**
     * baseEquiv, tranAmt and fxRate are independent BigDecimal values. Nothing in this class keeps
     * them consistent, so whoever fills the row must set all three together.
     */
    private BigDecimal baseEquiv;
    private BigDecimal tranAmt;
    private String exchangeCcy;
    private BigDecimal fxRate;
    private Date rateDate;
    /**
     * tranTimestamp is text, while the two dates above are Date.
     */
    private String tranTimestamp;
}

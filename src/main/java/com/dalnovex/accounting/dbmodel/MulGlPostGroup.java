/*
 * Lombok bean for one multi-layer posting summary row, with an amount and separate debit and
 * credit totals; equality ignores BasePo fields.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 多层账(业务单元)分录汇总：按业务单元本位币折算的分录汇总
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class MulGlPostGroup extends BasePo {

    private static final long serialVersionUID = 1L;

    private Long indexId;
    private String businessUnit;
    private String branch;
    private String ccy;
    private String glCode;
    private String clientNo;
    private String seqNo;
    private String profitCenter;
    private String company;
    private String groupClient;
    private String periodNo;
    private Date tranDate;
    private BigDecimal amount;
    /**
     * amount, drTranAmt and crTranAmt are stored independently, and nothing in this class keeps
     * them consistent.
     */
    private BigDecimal drTranAmt;
    private BigDecimal crTranAmt;
    /**
     * status and dataFlag are Strings that this class does not check.
     */
    private String status;
    private String dataFlag;
    private String narrative;
    private String reference;
    private String channelSeqNo;
}

/*
 * One line of an adjustment report. It shares reference, projectNo, periodNo and several status
 * fields with GlAdjustRptMain. Lombok equality covers all twenty-five fields and ignores BasePo.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 调账报表明细
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlAdjustRptDetail extends BasePo {

    private static final long serialVersionUID = 1L;

    private Long indexId;
    private String reference;
    private String branch;
    private String ccy;
    private String glCode;
    private String drCrFlag;
    /**
     * tranAmt is a BigDecimal, so two lines with 10.0 and 10.00 compare unequal.
     */
    private BigDecimal tranAmt;
    private String groupClient;
    private Date postDate;
    private String status;
    private String adjustStatus;
    private String reversal;
    private String tranTimestamp;
    private String channelSeqNo;
    /**
     * itemNo is a String here, unlike the Integer itemNo in GlBatchDetail, so as text "10" sorts
     * before "9".
     */
    private String itemNo;
    private String remark;
    private String systemId;
    private Date tranDate;
    private String adjustKind;
    private String company;
    private String projectNo;
    private String profitCenter;
    private String acctSeqNo;
    private String clientNo;
    private String periodNo;
}

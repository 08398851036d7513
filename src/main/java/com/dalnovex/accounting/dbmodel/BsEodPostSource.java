/*
 * Holds one card-system end-of-day entry line as a Lombok data object: amount and debit/credit
 * indicator per branch, currency and GL code, plus dates and an index id.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 卡系统(CRK)日终会计分录明细：明细文件一行一条(字段按文件列序，以|分隔)，会计日期与登记号在接入时填写
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class BsEodPostSource extends BasePo {

    private static final long serialVersionUID = 1L;

    private String channelSeqNo;
    private String branch;
    private String ccy;
    private String glCode;
    private String crDrInd;
    /**
     * BigDecimal keeps the amount exact; equals also compares scale, so 10.0 differs from 10.00.
     */
    private BigDecimal amount;
    private Date postDate;
    private String narrative;
    private String cardProdNo;
    private String cardProdType;
    private Date tranDate;
    /**
     * Boxed id, null until set.
     */
    private Long glIndexId;
}

/*
 * Transaction header within a batch group, shared through batchNo and groupNo with
 * GlBatchDetailGroup. It carries per-side counts and totals.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 批量记账文件交易头：一个批次中一个组别的一笔交易
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlBatchHeaderGroup extends BasePo {

    private static final long serialVersionUID = 1L;

    private Long glIndexId;
    private String batchNo;
    private String groupNo;
    private String reference;
    private String channelSeqNo;
    private String systemId;
    private String branch;
    private String ccy;
    private Date tranDate;
    private String tranType;
    private String userId;
    private String fileName;
    private String batchDesc;
    private String narrative;
    /**
     * crAmt, drAmt, crNoItems and drNoItems are wrappers and stay null until set. Nothing here
     * recomputes them from detail lines.
     */
    private BigDecimal crAmt;
    private BigDecimal drAmt;
    private Integer crNoItems;
    private Integer drNoItems;
    private String batchStatus;
    private String errorDesc;
}

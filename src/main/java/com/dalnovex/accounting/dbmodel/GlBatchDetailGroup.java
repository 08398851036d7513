/*
 * One file line of a batch, tied to GlBatchHeaderGroup by batchNo and groupNo. tranAmt is
 * BigDecimal and itemNo is Integer.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 批量记账文件明细：文件中的一行
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlBatchDetailGroup extends BasePo {

    private static final long serialVersionUID = 1L;

    private Long glIndexId;
    private String batchNo;
    private String groupNo;
    private Integer itemNo;
    private String glAcctNo;
    private String branch;
    private String glCode;
    private String crDrInd;
    private BigDecimal tranAmt;
    private String narrative;
    private String batchStatus;
}

/*
 * A failed accounting entry. It inherits every GlPost field and adds the error reason, batch
 * number, index id, balance handling flag, reversal flag, sequence and date, acctClientNo and
 * tendId. Its equality includes the GlPost part through callSuper = true.
 */
package com.dalnovex.accounting.dbmodel;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 入账失败的会计分录
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class GlErrorPostHist extends GlPost {

    private static final long serialVersionUID = 1L;

    private Long glIndexId;
    private String errorDesc;
    private String batchNo;
    private String balanceDealFlag;
    private String reversalFlag;
    private String reversalSeqNo;
    private Date reversalDate;
    private String acctClientNo;
    private String tendId;
}

/*
 * Lombok bean for one logged transfer amount under a transfer seqNo and reference; equality
 * ignores BasePo fields.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 归集日志：归集类型每次转出的金额与参考号
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlTransferLog extends BasePo {

    private static final long serialVersionUID = 1L;

    /**
     * logId is a boxed Long and stays null until it is set.
     */
    private Long logId;
    private String seqNo;
    private String reference;
    private Date tranDate;
    private String branch;
    private String ccy;
    private String outSubjectCode;
    private String inBranch;
    private String inSubjectCode;
    /**
     * amount is a BigDecimal with no default, so a log built without it holds null.
     */
    private BigDecimal amount;
}

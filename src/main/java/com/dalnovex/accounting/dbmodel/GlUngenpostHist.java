/*
 * Lombok bean for one transaction that produced no posting, with its error text and task run id;
 * equality ignores BasePo fields.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 未生成分录的交易流水
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlUngenpostHist extends BasePo {

    private static final long serialVersionUID = 1L;

    private String seqNo;
    private String systemId;
    private Date tranDate;
    private String reference;
    private String branch;
    private String ccy;
    private BigDecimal amount;
    private String narrative;
    /**
     * errorDesc is free text, and this class puts no length limit on it.
     */
    private String errorDesc;
    private String taskRunId;
}

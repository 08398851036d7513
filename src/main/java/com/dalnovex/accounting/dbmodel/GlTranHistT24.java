/*
 * Lombok bean for one core-system history row; compared with the other source row types it adds
 * sendSystem. Equality ignores BasePo fields.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 核心系统源表：历史流水
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlTranHistT24 extends BasePo {

    private static final long serialVersionUID = 1L;

    private Long indexId;
    /**
     * sendSystem is the one field that the CBIB, IFBM and RLCS row types lack.
     */
    private String sendSystem;
    private Date tranDate;
    private String systemId;
    private String glSeqNo;
    private BigDecimal amount;
    private String amtType;
    private String accountingStatus;
    private String reference;
    private String busiProd;
    private String prodType;
    private String branch;
    private String ccy;
    private String crDrInd;
    private String completeFlag;
}

/*
 * Holds one raw entry received from a source system, with its amount, dates, GL code and product
 * fields, as a Lombok data object compared on these fields only.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 来源系统送来的原始会计分录
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class BsGlPostSource extends BasePo {

    private static final long serialVersionUID = 1L;

    /**
     * Boxed Long, null until set.
     */
    private Long indexId;
    private String reference;
    private String glSeqNo;
    private String systemId;
    private String company;
    private String branch;
    private String ccy;
    private String glCode;
    private String crDrInd;
    /**
     * Exact BigDecimal amount; compare with compareTo, not equals.
     */
    private BigDecimal amount;
    private Date postDate;
    /**
     * The getter returns the mutable Date itself, so changing it in place changes this row.
     */
    private Date valueDate;
    private String tranType;
    private String narrative;
    private String sourceType;
    private String sourceModule;
    private String prodType;
    private String channelSeqNo;
    private String busiProd;
    private String marketingProd;
}

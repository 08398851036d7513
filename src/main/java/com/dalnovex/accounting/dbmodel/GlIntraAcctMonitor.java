/*
 * Activity monitoring record for an internal account. It holds one transaction's system, date,
 * amount, narrative, source type, products and booking coordinates, with errorDesc carrying the
 * finding.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 自营账户动户监控记录
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlIntraAcctMonitor extends BasePo {

    private static final long serialVersionUID = 1L;

    /**
     * indexId is a Long, named differently from the glIndexId used elsewhere.
     */
    private Long indexId;
    private String systemId;
    private String baseAcctNo;
    private Date tranDate;
    private BigDecimal tranAmt;
    private String narrative;
    private String sourceType;
    private String busiProd;
    private String prodType;
    private String branch;
    private String ccy;
    private String glCode;
    private String errorDesc;
}

/*
 * Holds one summary-branch product balance per system, branch, currency, code and product. It
 * keeps the actual balance and its debit and credit parts. It is a Lombok data object whose
 * equality ignores BasePo.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 汇总机构的产品余额
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlProdBalSum extends BasePo {

    private static final long serialVersionUID = 1L;

    private Long indexId;
    private String systemId;
    private String branch;
    private String ccy;
    private String glCode;
    private String prodType;
    private String busiProd;
    private String marketingProd;
    private String profitCenter;
    private String company;
    private String seqNo;
    /**
     * No defaults, so each balance is null until set.
     */
    private BigDecimal actualBal;
    private BigDecimal drActualBal;
    private BigDecimal crActualBal;
    private String tranTimestamp;
}

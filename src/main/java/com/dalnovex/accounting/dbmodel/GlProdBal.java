/*
 * Holds one product balance per system, branch, currency, product, profit centre and code. The
 * actual balance is stored together with its debit and credit parts. It is a Lombok data object
 * whose equality ignores BasePo.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 产品余额
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlProdBal extends BasePo {

    private static final long serialVersionUID = 1L;

    private Long indexId;
    private String systemId;
    private String branch;
    private String ccy;
    private String busiProd;
    private String prodType;
    private String marketingProd;
    private String profitCenter;
    private String seqNo;
    private String glCode;
    private String company;
    /**
     * actualBal, drActualBal and crActualBal are set independently. Nothing here keeps them
     * consistent with each other.
     */
    private BigDecimal actualBal;
    private BigDecimal drActualBal;
    private BigDecimal crActualBal;
    private String tranTimestamp;
}

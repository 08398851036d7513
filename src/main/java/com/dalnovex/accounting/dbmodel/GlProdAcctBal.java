/*
 * Holds one product account balance per system, branch, currency, product and amount type, with
 * its code, for reconciliation. It is a Lombok data object whose equality ignores BasePo.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 产品分户余额(总分核对)
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlProdAcctBal extends BasePo {

    private static final long serialVersionUID = 1L;

    private Long indexId;
    private String systemId;
    private String branch;
    private String ccy;
    private String prodType;
    private String busiProd;
    private String profitCenter;
    private String amtType;
    private String company;
    private String sendSystem;
    private String glCode;
    /**
     * Exact decimal with no default, so it is null on a new row.
     */
    private BigDecimal balance;
    private Date lastChangeDate;
    private String tranTimestamp;
}

/*
 * Holds one product's accounting parameters: for a product type, accounting status and business
 * unit, a general ledger code and its settlement code.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 账务产品核算参数：产品科目与其对方(清算)科目
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlProdAccounting extends BasePo {

    private static final long serialVersionUID = 1L;

    private String prodType;
    private String accountingStatus;
    private String businessUnit;
    private String glCode;
    /**
     * A separate code from glCode on the same row, so one lookup yields both.
     */
    private String settleGlCode;
}

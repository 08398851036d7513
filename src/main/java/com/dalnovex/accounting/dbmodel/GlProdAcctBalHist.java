/*
 * Adds glIndexId and backupDate to the product account balance. callSuper = true includes the
 * inherited fields in equality.
 */
package com.dalnovex.accounting.dbmodel;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 产品分户余额的历史
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class GlProdAcctBalHist extends GlProdAcctBal {

    private static final long serialVersionUID = 1L;

    private Long glIndexId;
    private Date backupDate;
}

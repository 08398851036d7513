/*
 * Adds backupDate to the inherited GlProdGroup row, and equality also compares the parent's
 * fields.
 */
package com.dalnovex.accounting.dbmodel;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 产品分录日汇总的历史
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class GlProdGroupHist extends GlProdGroup {

    private static final long serialVersionUID = 1L;

    /**
     * This field is redeclared, so the Lombok accessors generated here override the inherited
     * ones.
     */
    private Long glIndexId;
    private Date backupDate;
    private String tranTimestamp;
}

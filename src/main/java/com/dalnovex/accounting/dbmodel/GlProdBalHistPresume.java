/*
 * Adds glIndexId and backupDate to the estimated product balance. callSuper = true includes the
 * inherited fields in equality.
 */
package com.dalnovex.accounting.dbmodel;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 产品余额(预估)的历史
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class GlProdBalHistPresume extends GlProdBalPresume {

    private static final long serialVersionUID = 1L;

    private Long glIndexId;
    private Date backupDate;
}

/*
 * Daily entry group history row. It adds glIndexId and backupDate, and callSuper = true makes
 * equality compare the inherited group fields as well.
 */
package com.dalnovex.accounting.dbmodel;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 总账分录日汇总的历史
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class GlPostGroupHist extends GlPostGroup {

    private static final long serialVersionUID = 1L;

    private Long glIndexId;
    private Date backupDate;
    private String tranTimestamp;
}

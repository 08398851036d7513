/*
 * Adds backupDate to every summary field, and equality compares the inherited fields as well.
 */
package com.dalnovex.accounting.dbmodel;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 系统间清算核对汇总的历史
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class GlSystemSettleSumHist extends GlSystemSettleCheckSum {

    private static final long serialVersionUID = 1L;

    private Date backupDate;
}

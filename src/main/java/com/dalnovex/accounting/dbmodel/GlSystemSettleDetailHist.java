/*
 * Adds backupDate to every detail field, and equality compares the inherited fields as well.
 */
package com.dalnovex.accounting.dbmodel;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 系统间清算核对明细的历史
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class GlSystemSettleDetailHist extends GlSystemSettleCheckDetail {

    private static final long serialVersionUID = 1L;

    private Date backupDate;
}

/*
 * Adds backupDate to the summary group row. callSuper = true brings the inherited fields into
 * equals and hashCode.
 */
package com.dalnovex.accounting.dbmodel;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 总账分录汇总的历史
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class GlPostGroupSumHist extends GlPostGroupSum {

    private static final long serialVersionUID = 1L;

    private Date backupDate;
}

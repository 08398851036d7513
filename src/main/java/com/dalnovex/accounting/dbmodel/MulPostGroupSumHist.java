/*
 * History copy of a per-branch posting summary, adding backupDate and tranTimestamp; callSuper =
 * true includes the inherited fields in equality.
 */
package com.dalnovex.accounting.dbmodel;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 多层账分录汇总的历史
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class MulPostGroupSumHist extends MulGlPostGroupSum {

    private static final long serialVersionUID = 1L;

    private Date backupDate;
    private String tranTimestamp;
}

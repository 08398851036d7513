/*
 * Adds a backup date to a daily entry. Equality includes all BsGlPost and GlPost fields plus
 * backupDate.
 */
package com.dalnovex.accounting.dbmodel;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 当日入账会计分录的历史(日终后转入)
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class BsGlPostHist extends BsGlPost {

    private static final long serialVersionUID = 1L;

    private Date backupDate;
}

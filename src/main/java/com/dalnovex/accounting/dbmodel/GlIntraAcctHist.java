/*
 * Dated copy of an internal account: all parent fields plus backupDate, with equality covering
 * both.
 */
package com.dalnovex.accounting.dbmodel;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 自营账户的历史
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class GlIntraAcctHist extends GlIntraAcct {

    private static final long serialVersionUID = 1L;

    private Date backupDate;
}

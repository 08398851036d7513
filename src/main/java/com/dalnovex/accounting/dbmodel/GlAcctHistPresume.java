/*
 * Extends GlAcctPresume, not GlAcct, and adds backupDate and periodNo. Its equals includes
 * GlAcctPresume's fields.
 */
package com.dalnovex.accounting.dbmodel;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 总账账户(预估)的历史
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class GlAcctHistPresume extends GlAcctPresume {

    private static final long serialVersionUID = 1L;

    private Date backupDate;
    private String periodNo;
}

package com.dalnovex.accounting.dbmodel;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 多层账账户的历史
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class MulGlAcctHist extends MulGlAcct {

    private static final long serialVersionUID = 1L;

    private Date backupDate;
    private String periodNo;
    private String tranTimestamp;
}

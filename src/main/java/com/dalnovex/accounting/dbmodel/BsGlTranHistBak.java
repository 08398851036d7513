/*
 * Adds backupDate to BsGlTranHist. Equality needs all parent fields plus backupDate to match, and
 * both objects must be BsGlTranHistBak.
 */
package com.dalnovex.accounting.dbmodel;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 业务交易流水的备份
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class BsGlTranHistBak extends BsGlTranHist {

    private static final long serialVersionUID = 1L;

    private Date backupDate;
}

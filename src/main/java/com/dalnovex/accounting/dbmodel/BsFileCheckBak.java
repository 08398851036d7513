/*
 * Adds a backup date to a file check row. Equality includes every BsFileCheck field plus
 * backupDate.
 */
package com.dalnovex.accounting.dbmodel;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 文件检查登记的备份
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class BsFileCheckBak extends BsFileCheck {

    private static final long serialVersionUID = 1L;

    private Date backupDate;
}

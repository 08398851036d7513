/*
 * Adds a backup date to a BsGlTaxPost row. Lombok's equals runs BsGlTaxPost's equals first and
 * then compares backupDate, while the generated toString prints only backupDate.
 */
package com.dalnovex.accounting.dbmodel;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 价税分离记录的历史
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class BsGlTaxPostHist extends BsGlTaxPost {

    private static final long serialVersionUID = 1L;

    private Date backupDate;
}

/*
 * Adds backupDate to BsGlTaxPrePost. Through Lombok's canEqual check, an instance is never equal
 * to a plain BsGlTaxPrePost holding the same values.
 */
package com.dalnovex.accounting.dbmodel;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 价税分离预处理的历史
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class BsGlTaxPrePostHist extends BsGlTaxPrePost {

    private static final long serialVersionUID = 1L;

    private Date backupDate;
}

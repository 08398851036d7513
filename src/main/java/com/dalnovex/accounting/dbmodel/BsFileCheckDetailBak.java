/*
 * Adds a transaction date to a file check detail row. Equality covers the parent's fields plus
 * tranDate.
 */
package com.dalnovex.accounting.dbmodel;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 文件检查明细的备份
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class BsFileCheckDetailBak extends BsFileCheckDetail {

    private static final long serialVersionUID = 1L;

    private Date tranDate;
}

/*
 * Row of the credit system's tax-exempt interest file. Reading it relies on the field order
 * matching the file's |-separated columns. tranDate is typed Date here, unlike the text dates of
 * the report source rows.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 免税信贷(贷款利息)明细：信贷系统EOD_VAT_REL文件的行(文件中各列依字段顺序以|分隔)
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlCreditSource extends BasePo {

    private static final long serialVersionUID = 1L;

    private String systemId;
    private String reference;
    private String branch;
    private String ccy;
    private String clientNo;
    private BigDecimal intAmt;
    private Date tranDate;
}

/*
 * Serializable Lombok bean for one row of the product account balance file. The class comment ties
 * the field order to the file's column order, so any change to the declaration order must keep in
 * step with the file layout.
 */
package com.dalnovex.accounting.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/**
 * 产品分户余额文件的一行(字段依次为文件的各列)
 */
@Data
public class GlProdAcctBalModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String systemId;
    private String branch;
    private String ccy;
    private String prodType;
    private String busiProd;
    private String profitCenter;
    private String amtType;
    private String accountingStatus;
    private String company;
    private String glCode;
    /**
     * BigDecimal keeps the balance exact, as amounts are elsewhere in these models.
     */
    private BigDecimal balance;
    private Date lastChangeDate;
}

/*
 * Holds one ledger account row as a plain Lombok data object. @Data generates the getters,
 * setters, toString, equals and hashCode. callSuper = false keeps the fields inherited from BasePo
 * out of equality, so two rows whose own fields match compare equal.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 分户账账户
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlLedgerAcct extends BasePo {

    private static final long serialVersionUID = 1L;

    private String systemId;
    private Long acctInternalKey;
    private String baseAcctNo;
    private String branch;
    private String ccy;
    private String busiProd;
    private String prodType;
    private Date lastChangeDate;
    private Long glIndexId;
    private String company;
    private String profitCenter;
    private String tranCategory;
    private String unionInternalKey;
    private String inlandOffshore;
    private String sourceSystemId;
    private String fileName;
}

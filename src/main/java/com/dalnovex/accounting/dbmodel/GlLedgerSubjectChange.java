/*
 * Describes one pending or processed move of a ledger balance from a source subject code to a
 * target subject code, effective from effectDate. It is a Lombok data object whose equality
 * ignores BasePo.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 分户账科目变更：分户账余额由原科目转到目标科目，status N待处理、Y已处理
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlLedgerSubjectChange extends BasePo {

    private static final long serialVersionUID = 1L;

    private Long glIndexId;
    private String systemId;
    private Long acctInternalKey;
    private String branch;
    private String ccy;
    private String busiProd;
    private String amtType;
    private String accountingStatus;
    private String company;
    private String sourceSubjectCode;
    private String targetSubjectCode;
    private Date effectDate;
    /**
     * Plain text: nothing in this class limits it to the two values named in the class comment.
     */
    private String status;
    private String tranTimestamp;
}

/*
 * Records one sub-ledger account that failed to import or is left out of the ledger check, with
 * errorDesc saying why. The account is identified by system, internal key and account number
 * within its branch, currency and company, and by product, accounting status and amount type on
 * tranDate.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 分户余额导入失败或不参加总分核对的分户
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlErrorLedgerInfo extends BasePo {

    private static final long serialVersionUID = 1L;

    private Long glIndexId;
    private String systemId;
    private String branch;
    private String ccy;
    private String company;
    private String busiProd;
    private Long acctInternalKey;
    private String baseAcctNo;
    private String accountingStatus;
    private String amtType;
    private Date tranDate;
    private String errorDesc;
    private String tranTimestamp;
}

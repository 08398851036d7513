/*
 * Summarized revaluation result for a branch, company, GL code, system and client group on one
 * date. It holds the debit and credit revalued balances and their difference, diffBalance.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 汇总重估登记簿：机构、科目、系统、客户群的重估差额
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlForeignRevalueDetail extends BasePo {

    private static final long serialVersionUID = 1L;

    private Long glIndexId;
    private String branch;
    private String company;
    private String subjectCode;
    private Date tranDate;
    /**
     * There is no ccy field here, unlike the calculation lines.
     */
    private BigDecimal drRevalueBalance;
    private BigDecimal crRevalueBalance;
    private BigDecimal diffBalance;
    /**
     * reversalFlag, tranTimestamp and channelSeqNo are plain strings.
     */
    private String reversalFlag;
    private String systemId;
    private String groupClient;
    private String tranTimestamp;
    private String channelSeqNo;
}

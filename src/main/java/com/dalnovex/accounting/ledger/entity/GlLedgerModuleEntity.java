/*
 * Holds one account from a source-system balance file. The declared fields up to tranDate mirror a
 * file row, and the extra fields carry the source sequence, file name and grouping key. The
 * balances from every row of the same account are collected into balanceArrayList. Lombok's @Data
 * generates the accessors, equals, hashCode and toString.
 */
package com.dalnovex.accounting.ledger.entity;

import com.dalnovex.accounting.dbmodel.GlLedgerAcctBal;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.Data;

/**
 * 分户余额文件的一个分户：文件一行为分户的一笔余额(字段按声明顺序，至tranDate)，同一分户的各行余额合在balanceArrayList
 */
@Data
public class GlLedgerModuleEntity {

    private String systemId;
    private String branch;
    private String ccy;
    private String company;
    private String busiProd;
    private String tranCategory;
    private Long acctInternalKey;
    private String baseAcctNo;
    private String glCode;
    private String inlandOffshore;
    private String accountingStatus;
    private String amtType;
    private BigDecimal balance;
    private Date tranDate;
    /** 源分户序号 */
    private Long seqNo;
    /** 来源文件(本地文件名) */
    private String fileName;
    /** 核算要素分组键：业务产品-机构 */
    private String busiBranchKey;
    private List<GlLedgerAcctBal> balanceArrayList = new ArrayList<>();
}

/*
 * One entry within a batch, identified by batchNo and seqNo, for a branch, currency, exportType
 * and freqType. It carries the report date, yearEndFlag, its own batchStatus and error text.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 报表批量下载明细：批次内一个机构、币种、频率的一组报表(tabNo为报表号，逗号分隔)
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlRptBatchDetail extends BasePo {

    private static final long serialVersionUID = 1L;

    private String batchNo;
    private String seqNo;
    private String branch;
    private String ccy;
    private String exportType;
    private String freqType;
    private String tabNo;
    private Date reportDate;
    private String yearEndFlag;
    private String batchStatus;
    private String errorDesc;
}

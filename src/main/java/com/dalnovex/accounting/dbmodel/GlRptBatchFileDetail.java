/*
 * Tracks one exported file: the report it came from (branch, currency, export and frequency type,
 * tabNo, report date), the export URL and file name, local and remote paths and names, fileStatus,
 * tranDate, and any errorDesc.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 报表下载文件
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlRptBatchFileDetail extends BasePo {

    private static final long serialVersionUID = 1L;

    private Long detailNo;
    private String branch;
    private String ccy;
    private String exportType;
    private String freqType;
    private String tabNo;
    private String seqNo;
    private Date reportDate;
    private String yearEndFlag;
    private String exportUrl;
    private String exportFileName;
    /**
     * A String status with no allowed values enforced here.
     */
    private String fileStatus;
    private String localFilePath;
    private String localFileName;
    private String remoteFilePath;
    private String remoteFileName;
    private Date tranDate;
    private String tranTimestamp;
    private String errorDesc;
}

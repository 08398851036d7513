/*
 * Header for one download batch: batchNo, dates, reportUrl and packMode, local and result file
 * locations, status, begin and end times kept as Strings, and total, success and failure counts.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 报表批量下载批次
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlRptBatchTran extends BasePo {

    private static final long serialVersionUID = 1L;

    private String batchNo;
    private Date tranDate;
    private Date reportDate;
    private String reportUrl;
    private String packMode;
    private String batchStatus;
    private String localFilePath;
    private String localFileName;
    private String resultFilePath;
    private String resultFileName;
    private String beginTime;
    private String endTime;
    private String errorDesc;
    /**
     * These Integer counts start as null, and the class does not enforce that succNum plus failNum
     * equals totalNum.
     */
    private Integer totalNum;
    private Integer succNum;
    private Integer failNum;
}

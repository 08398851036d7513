/*
 * Registration of one batch file, holding paths, result file details, status and totals. beginTime
 * and endTime are Strings, not Dates.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 日间批量文件处理登记：一个批次的一个文件
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlBatchTran extends BasePo {

    private static final long serialVersionUID = 1L;

    private String batchNo;
    private String systemId;
    private Date tranDate;
    private String localFileName;
    private String localFilePath;
    private String targetDownPath;
    private String resultFilePath;
    private String resultFileName;
    private String resultFileStatus;
    private String batchStatus;
    private String beginTime;
    private String endTime;
    private String errorDesc;
    private String narrative;
    private String targetDownName;
    /**
     * tranTotalNum, drTranCount and crTranCount are Integer wrappers, and the amounts are
     * BigDecimal. All of them read null until set.
     */
    private Integer tranTotalNum;
    private BigDecimal tranTotalAmt;
    private Integer drTranCount;
    private Integer crTranCount;
    private BigDecimal drTotalAmt;
    private BigDecimal crTotalAmt;
    private String tranCode;
}

/*
 * Registers one received file as a Lombok data object: its names, batch, flags, dates, and
 * expected and actual counts.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 文件检查登记
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class BsFileCheck extends BasePo {

    private static final long serialVersionUID = 1L;

    private String seqNo;
    private String systemId;
    private String fileType;
    private String fileName;
    private String localFileName;
    private String batchNo;
    /**
     * The flags are Strings, so compare them with equals rather than ==.
     */
    private String endFlag;
    private String okFlag;
    private Date tranDate;
    private Date startDate;
    /**
     * num and realNum are separate boxed counts that may be null, and unboxing a null throws.
     */
    private Integer num;
    private Integer realNum;
    private String okFileName;
    private String runningFlag;
    private Date endDate;
    private String sendType;
    private String importFileFlag;
}

/*
 * Holds one detail row for a checked file, with status, error text and count, as a Lombok data
 * object.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 文件检查明细
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class BsFileCheckDetail extends BasePo {

    private static final long serialVersionUID = 1L;

    /**
     * Boxed Long, null until assigned.
     */
    private Long glIndexId;
    private String seqNo;
    private String fileName;
    private String localFileName;
    private String batchNo;
    private Date startDate;
    private Date endDate;
    private String status;
    private String errorDesc;
    /**
     * Boxed count, which may be null.
     */
    private Integer num;
    private String sourceFileName;
}

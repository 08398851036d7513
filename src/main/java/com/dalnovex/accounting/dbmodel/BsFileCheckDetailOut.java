/*
 * Registers one unload output as a Lombok data object: its system, business and file type, date,
 * end flag, count, and the detail, sum and ok file names.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 卸数文件登记：明细、汇总、完成标志文件
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class BsFileCheckDetailOut extends BasePo {

    private static final long serialVersionUID = 1L;

    /**
     * Boxed Long that may be null.
     */
    private Long indexId;
    private String systemId;
    private String busiType;
    private String fileType;
    private Date tranDate;
    private String endFlag;
    /**
     * Boxed count; check for null before unboxing.
     */
    private Integer num;
    private String detailFileName;
    private String sumFileName;
    private String okFileName;
}

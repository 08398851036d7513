package com.dalnovex.accounting.engine.fileaccess.entity;

import java.math.BigDecimal;

import lombok.Data;

/**
 * 汇总文件的一行：明细文件名、行数与大小(字节)
 */
@Data
public class SummaryDataModel {

    private String detailFileName;
    private BigDecimal detailFileRows;
    private String detailFileSize;
}

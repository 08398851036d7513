/*
 * Lombok @Data holder for one summary-file line; the row count is a BigDecimal and the byte size a
 * String.
 */
package com.dalnovex.accounting.engine.fileaccess.entity;

import java.math.BigDecimal;

import lombok.Data;

/**
 * 汇总文件的一行(字段按文件列序，以|分隔)：明细文件名|明细文件行数|明细文件大小(字节)
 */
@Data
public class SummaryDataModel {

    private String detailFileName;
    private BigDecimal detailFileRows;
    private String detailFileSize;
}

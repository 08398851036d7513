/*
 * Lombok bean for one unload definition, keyed by summary dimension and file type; equality
 * ignores BasePo fields.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 卸数定义：汇总维度、文件类型(DETAIL明细为逗号分隔的多张表)的卸数表与文件根路径
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlUnloadDataDef extends BasePo {

    private static final long serialVersionUID = 1L;

    private String summaryDimension;
    private String fileType;
    /**
     * For DETAIL this field holds several comma-separated table names, which callers must split.
     */
    private String tableName;
    private String filePath;
}

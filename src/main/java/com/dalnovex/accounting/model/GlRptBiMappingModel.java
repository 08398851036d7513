/*
 * Serializable Lombok bean that pairs a BI report name with the table holding its data.
 */
package com.dalnovex.accounting.model;

import java.io.Serializable;

import lombok.Data;

/**
 * 报表与报表服务(BI)的映射：BI报表名及其数据表
 */
@Data
public class GlRptBiMappingModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String biReport;
    private String tableName;
}

/*
 * A two-field definition that pairs a reportId with its reportName, with Lombok accessors and
 * equality on both.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 报表定义
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlRptDefine extends BasePo {

    private static final long serialVersionUID = 1L;

    private String reportId;
    private String reportName;
}

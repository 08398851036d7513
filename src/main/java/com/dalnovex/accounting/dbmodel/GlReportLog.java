/*
 * Records a reportId logged for a reportDate at logTime under a Long logId, and equality compares
 * all four fields.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 报表日志
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlReportLog extends BasePo {

    private static final long serialVersionUID = 1L;

    private Long logId;
    private String reportId;
    private Date reportDate;
    private Date logTime;
}

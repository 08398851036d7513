/*
 * Lombok bean pairing a job name with a scheduler job id; equality compares these two fields and
 * ignores BasePo's.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 定时任务：任务名称对应调度中的任务号
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlTimeJobInfo extends BasePo {

    private static final long serialVersionUID = 1L;

    private String jobName;
    private String jobId;
}

package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 调度作业信息：作业名对应的调度作业号
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlTimeJobInfo extends BasePo {

    private static final long serialVersionUID = 1L;

    private String jobName;
    private String jobId;
}

/*
 * Header for an adjustment project keyed by projectNo, which GlAdjustParamDetail rows share.
 * lastDealDate and nextDealDate are plain fields that nothing here advances.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 自动调账项目参数：调账频率、下次处理日期与是否自动冲正
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlAdjustParam extends BasePo {

    private static final long serialVersionUID = 1L;

    private String projectNo;
    private String projectName;
    private String status;
    private String adjustFreq;
    private String autoReversalFlag;
    private Date lastDealDate;
    private Date nextDealDate;
}

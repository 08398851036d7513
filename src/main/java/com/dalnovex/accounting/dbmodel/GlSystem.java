/*
 * A parameter record holding lastRunDate, runDate and nextRunDate, periodNo, base currency,
 * default branch and profit center, batch and check flags, settle mode, and a set of named GL
 * codes for earnings, suspense and difference handling.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 总账系统参数：会计日期、期次与批处理标志
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlSystem extends BasePo {

    private static final long serialVersionUID = 1L;

    private String seqNo;
    private String company;
    private Date lastRunDate;
    private Date runDate;
    private Date nextRunDate;
    private String periodNo;
    private String baseCcy;
    private String defaultBranch;
    private String profitCenter;
    /**
     * The flags are Strings, and nothing here limits their values.
     */
    private String batchFinishedFlag;
    private String isCheck;
    private String mutiSettleMode;
    private String reduceDiffCode;
    private String reduceDiffOffCode;
    private String yearEarnings;
    private String retainEarnings;
    private String suspAssetAcct;
    private String suspLiabAcct;
    private String suspContAsset;
    private String suspContLiab;
    private String fileErrorFlag;
}

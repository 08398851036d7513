/*
 * Parsed file line that keeps currCode and dataDate as Strings, so any of the date formats fits
 * without conversion. Because the balances are BigDecimal, a line whose amounts do not parse
 * cannot be held here; GlAsliprInfoError keeps the same columns plus errorDesc.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 原总账资产负债报表文件的行(文件中各列依字段顺序以|分隔)：机构、币种代码、项目、数据日期(yyyyMMdd、yyyyMM、yyyy加期次、yyyy)与期初期末余额
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlAsliprInfoSource extends BasePo {

    private static final long serialVersionUID = 1L;

    private String branch;
    private String currCode;
    private String projectNo;
    private String projectName;
    private String dataDate;
    private BigDecimal periodStartBalance;
    private BigDecimal periodEndBalance;
}

/*
 * Lombok data holder for one parsed line. amount is a BigDecimal, so the tax-inclusive interest
 * keeps its exact decimal scale.
 */
package com.dalnovex.accounting.vat.entity;

import java.math.BigDecimal;

import lombok.Data;

/**
 * 回收利息拆分明细文件的一行(字段按文件列序，以|分隔)：来源系统|业务编号|机构|币种|科目|借贷方向|回收利息(含税)
 */
@Data
public class RecoveryInterestSplitModel {

    private String systemId;
    private String reference;
    private String branch;
    private String ccy;
    private String glCode;
    private String crDrInd;
    private BigDecimal amount;
}

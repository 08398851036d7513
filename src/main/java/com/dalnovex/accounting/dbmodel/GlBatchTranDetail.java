/*
 * Expected totals for one batchNo. The debit and credit counts are named drNoItems and crNoItems
 * here but drTranCount and crTranCount in GlBatchTran, so copying between the two must map these
 * names.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 批量文件的汇总信息：一个批次应有的交易笔数、金额与借贷笔数、金额
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlBatchTranDetail extends BasePo {

    private static final long serialVersionUID = 1L;

    private String batchNo;
    private Integer tranTotalNum;
    private BigDecimal tranTotalAmt;
    private Integer drNoItems;
    private Integer crNoItems;
    private BigDecimal drTotalAmt;
    private BigDecimal crTotalAmt;
}

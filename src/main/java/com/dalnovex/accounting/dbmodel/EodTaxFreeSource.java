/*
 * Flat holder for one tax-free sales record. Lombok equality covers all eight fields, so two
 * identical file lines still differ once their glIndexId values differ.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 免税销售额：CLM免税销售额文件一行一条(业务编号|机构|币种|科目|金额|摘要)，会计日期与登记号在接入时填写
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class EodTaxFreeSource extends BasePo {

    private static final long serialVersionUID = 1L;

    private String reference;
    private String branch;
    private String ccy;
    private String glCode;
    private BigDecimal amount;
    private String narrative;
    private Date tranDate;
    /**
     * glIndexId is a Long wrapper that stays null until it is assigned.
     */
    private Long glIndexId;
}

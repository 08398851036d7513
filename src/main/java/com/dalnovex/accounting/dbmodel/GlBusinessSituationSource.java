/*
 * Raw row read from the original ledger's business situation file. The currency stays as the
 * file's currCode and dataDate stays as text, with no date type applied.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 原总账业务状况表文件的行(文件中各列依字段顺序以|分隔)：机构、币种代码、科目、数据日期与借贷发生额、余额
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlBusinessSituationSource extends BasePo {

    private static final long serialVersionUID = 1L;

    /**
     * By the class comment the file's columns fill these fields in declaration order. Moving or
     * inserting a field shifts every later column.
     */
    private String branch;
    private String currCode;
    private String subCode;
    private String glCode;
    private String glCodeDesc;
    private String dataDate;
    private BigDecimal drAmount;
    private BigDecimal crAmount;
    private BigDecimal drBalance;
    private BigDecimal crBalance;
}

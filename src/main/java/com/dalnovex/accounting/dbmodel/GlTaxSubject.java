/*
 * Lombok bean for one tax-subject row. @Data generates accessors, equals, hashCode and toString,
 * and callSuper = false leaves BasePo fields out of equality.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 纳税主体税款：机构、币种、法人、客户、产品、账号下的非应计收入及预缴税款
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlTaxSubject extends BasePo {

    private static final long serialVersionUID = 1L;

    private String branch;
    private String ccy;
    private String company;
    private String clientNo;
    private String prodType;
    private String baseAcctNo;
    /**
     * The amounts are BigDecimal with no default, so an amount that was never set is null and must
     * be checked before arithmetic.
     */
    private BigDecimal fyjInIncome;
    private BigDecimal fyjOutIncome;
    private BigDecimal preTaxAmt;
    private BigDecimal overRecAmount;
    private String tranTimestamp;
}

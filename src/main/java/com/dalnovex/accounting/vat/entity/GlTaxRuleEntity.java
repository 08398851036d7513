/*
 * Carries GlTaxRateDefine data as its own type. With callSuper set, Lombok equals and hashCode
 * also use the parent's.
 */
package com.dalnovex.accounting.vat.entity;

import com.dalnovex.accounting.dbmodel.GlTaxRateDefine;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 价税分离规则：应税科目的税率与销项税科目(取自税率定义gl_tax_rate_define)
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class GlTaxRuleEntity extends GlTaxRateDefine {

    private static final long serialVersionUID = 1L;
}

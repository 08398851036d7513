/*
 * Four Strings that link a glCode to a taxGlCode, a taxRateCode and a crDrInd; only the rate's
 * code is held here, not the rate itself.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 税务定义：价税分离前科目(gl_code)与税金科目(tax_gl_code)、税率代码及记账方向
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlTaxDefine extends BasePo {

    private static final long serialVersionUID = 1L;

    private String glCode;
    private String taxGlCode;
    private String taxRateCode;
    private String crDrInd;
}

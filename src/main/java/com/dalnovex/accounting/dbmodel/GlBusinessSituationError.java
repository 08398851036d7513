/*
 * Keeps a business situation source row that could not be parsed, with errorDesc holding the
 * reason. The ten fields after glIndexId repeat GlBusinessSituationSource field for field, so a
 * failed row is stored as it was read, including its text dataDate.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 原总账业务状况表解析失败的行
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlBusinessSituationError extends BasePo {

    private static final long serialVersionUID = 1L;

    private String errorDesc;
    private Long glIndexId;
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

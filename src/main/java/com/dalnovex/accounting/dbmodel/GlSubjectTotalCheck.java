/*
 * One comparison per checkDate, system, branch, currency and glCode of glBalance against
 * sourceBalance. diffAmount and equalFlag are stored as the caller sets them and are never derived
 * here.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 科目余额校验结果：机构、币种、科目上总账余额与来源系统报送的科目余额的比对
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlSubjectTotalCheck extends BasePo {

    private static final long serialVersionUID = 1L;

    private Long indexId;
    private Date checkDate;
    private String systemId;
    private String branch;
    private String ccy;
    private String glCode;
    private BigDecimal glBalance;
    private BigDecimal sourceBalance;
    private BigDecimal diffAmount;
    private String equalFlag;
}

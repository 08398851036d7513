/*
 * Check rule for one checkNo, giving the branch hierarchy level, check kind, GL code and scope.
 * switchYn is a plain String rather than a boolean, so its values follow the codes stored in the
 * rule table.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 账务核对规则：核对编号对应的机构层级、核对种类、科目与核对范围、开关
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlCheckAcctRule extends BasePo {

    private static final long serialVersionUID = 1L;

    private String checkNo;
    private String hierarchy;
    private String checkKind;
    private String glCode;
    private String checkScope;
    private String switchYn;
}

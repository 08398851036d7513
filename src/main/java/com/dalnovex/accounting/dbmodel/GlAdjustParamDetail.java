/*
 * One leg of an adjustment project, linked to GlAdjustParam through projectNo. amtRule is held as
 * a String, so any factor it carries has to be parsed before it can be applied to a BigDecimal
 * balance.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 自动调账项目明细：调账科目与方向，金额为基准机构、基准科目余额乘以金额规则
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlAdjustParamDetail extends BasePo {

    private static final long serialVersionUID = 1L;

    private String projectNo;
    private String branch;
    private String ccy;
    private String glCode;
    private String drCrFlag;
    private String groupClient;
    private String baseBranch;
    private String baseSubject;
    private String amtRule;
    private String diffSubject;
    private String narrative;
}

/*
 * The three string keys are the whole row. equals and hashCode depend only on systemId, sourceType
 * and tranType, so the row can serve as a set member or map key.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 账务规则配置：来源系统、来源类型可记账的交易类型
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlAccountParam extends BasePo {

    private static final long serialVersionUID = 1L;

    private String systemId;
    private String sourceType;
    private String tranType;
}

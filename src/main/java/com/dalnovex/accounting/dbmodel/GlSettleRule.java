/*
 * Maps a settleType and a currency to a settleGlCode; the class holds three Strings and checks
 * none of their values.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 往来清算规则：清算类型(BRANCH 内部往来、SYSTEM 系统间往来)与币种对应的往来科目
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlSettleRule extends BasePo {

    private static final long serialVersionUID = 1L;

    private String settleType;
    private String ccy;
    private String settleGlCode;
}

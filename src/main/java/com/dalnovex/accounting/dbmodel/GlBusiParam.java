/*
 * Holds only two strings and no key field. Two rows with the same flatType and secondFlatType are
 * equal.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 系统业务参数：平盘方式与二次平盘方式
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlBusiParam extends BasePo {

    private static final long serialVersionUID = 1L;

    private String flatType;
    private String secondFlatType;
}

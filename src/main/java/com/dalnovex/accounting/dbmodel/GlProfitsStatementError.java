package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 原总账损益表解析失败的行
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlProfitsStatementError extends BasePo {

    private static final long serialVersionUID = 1L;

    private String errorDesc;
}

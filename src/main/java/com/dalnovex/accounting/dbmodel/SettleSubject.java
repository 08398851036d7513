/*
 * Lombok bean pairing a settlement GL code with an internal account seqNo; equality ignores BasePo
 * fields.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 清算科目：清算总账科目(或标准代码)与内部账序号
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class SettleSubject extends BasePo {

    private static final long serialVersionUID = 1L;

    private String glCode;
    private String seqNo;
}

/*
 * Maps a standardCode to a glCode and a seqNo, all Strings, with Lombok accessors and equality on
 * these three fields.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 标准科目：标准代码对应的科目与内部账序号
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlStandardAcct extends BasePo {

    private static final long serialVersionUID = 1L;

    private String standardCode;
    private String glCode;
    private String seqNo;
}

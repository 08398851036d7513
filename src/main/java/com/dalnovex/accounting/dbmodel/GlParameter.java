/*
 * Holds one named parameter as a key and value string pair. Equality compares both.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 总账参数：参数名与参数值
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlParameter extends BasePo {

    private static final long serialVersionUID = 1L;

    private String paramKey;
    private String paramValue;
}

package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 会计科目
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlSubject extends BasePo {

    private static final long serialVersionUID = 1L;

    private String subjectCode;
    private String subjectType;
    private String bsplType;
    private String glType;
    private String systemId;
}

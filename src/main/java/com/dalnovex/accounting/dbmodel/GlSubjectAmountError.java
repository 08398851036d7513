/*
 * Has the same columns as GlSubjectAmountSource, including indexId, plus errorDesc, but it is a
 * separate class extending BasePo. A source row cannot be cast to it, so converting means copying
 * the fields.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 科目金额接入数据中不能入账的行及其原因
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlSubjectAmountError extends BasePo {

    private static final long serialVersionUID = 1L;

    private Long indexId;
    private String fundCode;
    private String branch;
    private String ccy;
    private String glCode;
    private String crDrInd;
    private BigDecimal amount;
    private String company;
    private String fileDealFlag;
    private Date accessDate;
    private String fileName;
    private String errorDesc;
}

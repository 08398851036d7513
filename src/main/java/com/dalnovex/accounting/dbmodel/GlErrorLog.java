/*
 * Exception log row tying an error description to a transaction's system, reference, branch,
 * currency, source module and type, and its transaction and effect dates. glIndexId and glSeqNo
 * locate the entry, and dataFlag is stored as a plain code.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 总账异常日志
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlErrorLog extends BasePo {

    private static final long serialVersionUID = 1L;

    private Long glIndexId;
    private String glSeqNo;
    private String systemId;
    private String reference;
    private String branch;
    private String ccy;
    private String sourceModule;
    private String sourceType;
    private Date tranDate;
    private Date effectDate;
    private String narrative;
    private String errorDesc;
    private String dataFlag;
}

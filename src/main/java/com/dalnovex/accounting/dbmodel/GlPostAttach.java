package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 来源系统日终送来的附加分录(EOD_POST_CHECK明细文件)，按来源系统分区
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlPostAttach extends BasePo {

    private static final long serialVersionUID = 1L;

    private String systemId;
    private String reference;
    private String branch;
    private String ccy;
    private String glCode;
    private String crDrInd;
    private BigDecimal amount;
    private Date postDate;
    private Long glIndexId;
}

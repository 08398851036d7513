/*
 * Balance-check input row carrying glIndexId, dataType, systemId, branch, ccy, a BigDecimal
 * amount, postDate and channelSeqNo. Equality covers all eight fields and ignores BasePo.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 平衡检查数据：补录(dataType GL 总账分录、BS_GL 当日分录)的分录金额
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlBalanceCheckInp extends BasePo {

    private static final long serialVersionUID = 1L;

    private Long glIndexId;
    private String dataType;
    private String systemId;
    private String branch;
    private String ccy;
    private BigDecimal amount;
    private Date postDate;
    private String channelSeqNo;
}

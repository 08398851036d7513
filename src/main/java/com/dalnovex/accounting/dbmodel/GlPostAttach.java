/*
 * Holds one entry reported alongside the ledger, keyed by systemId and reference with its code,
 * direction and amount, for matching against GlPost. It is a Lombok data object whose equality
 * ignores BasePo.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 分录附加信息：来源系统日终文件送来的分录信息，与总账分录核对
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
    /**
     * glIndexId and glSeqNo hold the id and sequence of the matched ledger entry. Both stay null
     * until they are set.
     */
    private Long glIndexId;
    private String glSeqNo;
}

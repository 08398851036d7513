/*
 * Mirrors much of GlAcct but is a separate class. It uses acctNo instead of glAcctNo, adds
 * sourceBranch, and keeps only the year aggregate, so copying values to or from GlAcct means
 * mapping these fields by hand. GlAcctHistPresume extends it.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 总账账户(预估)
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlAcctPresume extends BasePo {

    private static final long serialVersionUID = 1L;

    private Long internalKey;
    /**
     * acctNo has no counterpart named glAcctNo here, unlike GlAcct.
     */
    private String acctNo;
    private String branch;
    private String ccy;
    private String glCode;
    private BigDecimal actualBal;
    private String sourceBranch;
    private String clientNo;
    private String profitCenter;
    private String seqNo;
    private String company;
    private BigDecimal drActualBal;
    private BigDecimal crActualBal;
    private String acctStatus;
    private Date acctCloseDate;
    private Date acctOpenDate;
    private Date lastChangeDate;
    private Date openTranDate;
    private String userId;
    private String acctName;
    private String manualAccount;
    private String odFacility;
    private BigDecimal aggBalYtd;
    /**
     * ytdDays is an Integer wrapper, so null means unset and is distinct from zero days.
     */
    private Integer ytdDays;
}

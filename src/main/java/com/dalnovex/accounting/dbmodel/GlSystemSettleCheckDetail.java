/*
 * One compared entry: this side's runDate, amount and crDrInd against the other side's othRunDate,
 * othAmount and othCrDrInd, for a system and blameSystemId, branch, currency, glCode, channelSeqNo
 * and reference, with checkResult and its description.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 系统间清算核对明细：核对结果1对手系统流水缺失、2金额不一致、3会计日期不一致、4日期差异
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlSystemSettleCheckDetail extends BasePo {

    private static final long serialVersionUID = 1L;

    private Long glIndexId;
    private String systemId;
    private String blameSystemId;
    private String branch;
    private String ccy;
    private String glCode;
    private String channelSeqNo;
    private String reference;
    private Date checkDate;
    private Date runDate;
    private Date othRunDate;
    private BigDecimal amount;
    private String crDrInd;
    private BigDecimal othAmount;
    private String othCrDrInd;
    /**
     * A String code, so this class accepts any value.
     */
    private String checkResult;
    private String checkResultDesc;
    private String tranTimestamp;
}

/*
 * Holds one schedule keyed by seqNo, with last and next adjustment dates and periodFreq. This
 * class does not move nextAdjustDate forward itself.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 账务调整定义：外币损益转本币的调整期间
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlAdjustDef extends BasePo {

    private static final long serialVersionUID = 1L;

    private String seqNo;
    private Date lastAdjustDate;
    private Date nextAdjustDate;
    private String periodFreq;
    private String fcAdjustFlag;
}
